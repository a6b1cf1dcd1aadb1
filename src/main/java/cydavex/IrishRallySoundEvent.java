/*
 * Loops one registered sample continuously, backwards, through a resonant low-pass filter and two
 * delay taps, and re-tunes that chain on every call from decider slots. The first call builds the
 * chain and attaches it to the output; later calls reuse the same fields. Each call may jump the
 * play position when the state changes, restarts a fading gain envelope, and sets filter cutoff,
 * resonance, delay times and pitch. The sample player itself is returned.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.LPRezFilter;
import net.beadsproject.beads.ugens.SamplePlayer;
import net.beadsproject.beads.ugens.TapIn;
import net.beadsproject.beads.ugens.TapOut;

public class IrishRallySoundEvent implements DeciderSoundEvent {

	static {
		
		// Registered under "rally" at class load so play can fetch it by that key.
		SampleManager.sample("rally", System.getProperty("user.home") + "/Music/Audio/Samples/F1/tractor_crash.wav");
		
	}
	
	public static Slider staticGain;
	
	SamplePlayer sp;
	LPRezFilter lpFilt;
	Envelope gainEnv;
	Gain gain;

	int lastIndex, count;
	
	TapIn in;
	TapOut out1, out2;

	@Override
	public void init() {
		
	}

	@Override
	public UGen play(UGen output, int stateIndex, Decider decider) {
		
		AudioContext ac = output.getContext();
		
		if(sp == null) {
			sp = new SamplePlayer(ac, SampleManager.sample("rally"));
			sp.setInterpolationType(SamplePlayer.InterpolationType.CUBIC);
			sp.setLoopType(SamplePlayer.LoopType.LOOP_FORWARDS);
			// A pitch of -1 plays the loop backwards; the glide smooths later changes over 50 ms.
			sp.setPitch(new Glide(ac, -1f, 50f));
			
			lpFilt = new LPRezFilter(ac, 2);
			lpFilt.addInput(sp);
			lpFilt.setFrequency(new Glide(ac, 100f));
			lpFilt.setRes(new Glide(ac, 100f));
			
			in = new TapIn(ac, 500);
			out1 = new TapOut(ac, in, new Glide(ac, 50f, 500f));
			out2 = new TapOut(ac, in, new Glide(ac, 50f, 500f));
			in.addInput(lpFilt);
			
			gainEnv = new Envelope(ac, 0);
			gain = new Gain(ac, 2, gainEnv);
			// Dry filtered signal on both channels plus one delay tap per channel.
			gain.addInput(lpFilt);
			gain.addInput(0, out1, 0);
			gain.addInput(1, out2, 0);

			
			if (staticGain == null)
				staticGain = new Slider(ac, "", 0, 2, 1);
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(gain);

			output.addInput(main);
		}
		
		int next = 0;
		
		float val = decider.getStateFract(next++);
		// Slot 0 sets the jump period, e.g. 0.25 gives 251, so a jump is possible every 251st
		// call; 0 allows it every call.
		if(count % (int)((val * 1000.0f) + 1) == 0) {
		
			if(stateIndex != lastIndex || Math.random() < 0.1f) {
				
				// Jumps to stateIndex % 100 percent of the sample length, e.g. state 137 goes to
				// 37%.
				sp.setPosition((float)stateIndex % 100 / 100.0f * sp.getSample().getLength());
			}
			lastIndex = stateIndex;
		}
		count++;
		
		val = decider.getStateFract(next++);
		// Clearing restarts the envelope each call: reach newGain in 100 ms, hold 100 ms, then
		// fade over 5 s unless the next call restarts it; slot 1 of 0.5 gives 0.075.
		gainEnv.clear();
		
		float newGain = (1.0f - val * val) * 0.1f;
		
		gainEnv.addSegment(newGain, 100);
		gainEnv.addSegment(newGain, 100);
		gainEnv.addSegment(0.0f, 5000);
				
		val = decider.getStateFract(next++);
		
		val = decider.getStateFract(next++);
		
		val = decider.getStateFract(next++);
		Math.random();
		
		val = decider.getStateFract(next++);
		
		val = decider.getStateFract(next++);
		// Slot 6 sets cutoff from 100 to 10100 Hz, squared to favour low values.
		lpFilt.getFrequencyUGen().setValue(val * val * 10000.0f + 100);
				
		val = decider.getStateFract(next++);
		lpFilt.getResUGen().setValue(val * 0.9f + 0.05f);
		
		val = decider.getStateFract(next++);
		// Delays run 2 to 302 ms, within the 500 ms line.
		out1.getDelayUGen().setValue(val * val * 300.0f + 2.0f);
		
		val = decider.getStateFract(next++);
		out2.getDelayUGen().setValue(val * val * 300.0f + 2.0f);
		
		val = decider.getStateFract(next++);
		// Pitch is -2^k with k = (int)(val * 5 - 3), truncated toward zero: 0 gives -0.125, 0.5
		// gives -1, 0.9 gives -2; the sign keeps playback backwards.
		sp.getPitchUGen().setValue(-1.0f * (float)Math.pow(2, (int)(val * 5.0f - 3.0f)));
		
		
		return sp;
	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}

	@Override
	public void destroy() {
		
	}

}
