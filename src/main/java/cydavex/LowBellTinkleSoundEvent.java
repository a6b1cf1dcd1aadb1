/*
 * Plays one registered sample as a continuous granular loop through a resonant low-pass filter and
 * a compressor, re-tuned on each call. The first call builds that chain with glide-smoothed
 * controls and attaches it to the output. Each call restarts a fading gain envelope and reads
 * decider slots 0 to 6 in order for gain, rate, grain size, grain interval, randomness, cutoff and
 * resonance. A rare random event drops the pitch by octaves.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Compressor;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.GranularSamplePlayer;
import net.beadsproject.beads.ugens.LPRezFilter;
import net.beadsproject.beads.ugens.SamplePlayer;

public class LowBellTinkleSoundEvent implements DeciderSoundEvent {

	static {
		
		// Registered under "belltinkle" at class load for play to fetch.
		SampleManager.sample("belltinkle", System.getProperty("user.home") + "/Music/Audio/Samples/Bells/Texture/Bells_009.115.wav");
		
	}
	
	public static Slider staticGain;
	
	GranularSamplePlayer sp;
	LPRezFilter lpFilt;
	Compressor comp;
	Envelope gainEnv;
	Gain gain;

	@Override
	public void init() {
		
	}

	@Override
	public UGen play(UGen output, int stateIndex, Decider decider) {
		
		AudioContext ac = output.getContext();
		
		if(sp == null) {
			
			sp = new GranularSamplePlayer(ac, SampleManager.sample("belltinkle"));
			sp.setLoopType(SamplePlayer.LoopType.LOOP_FORWARDS);
			// Pitch starts at 0.25 with a 5 ms glide; rate changes glide over 500 ms.
			sp.setPitch(new Glide(ac, 0.25f, 5f));
			sp.setRate(new Glide(ac, 1f, 500f));

			
			sp.setGrainInterval(new Glide(ac, 500f));
			
			sp.getRandomPanUGen().setValue(0.8f);
			
			
			
			lpFilt = new LPRezFilter(ac, 2);
			lpFilt.addInput(sp);
			lpFilt.setFrequency(new Glide(ac, 100f));
			lpFilt.setRes(new Glide(ac, 100f));
			
			comp = new Compressor(ac, 2);
			// Ratio 50 above 0.5 holds peaks near the threshold.
			comp.setRatio(50);
			comp.setThreshold(0.5f);
			comp.addInput(lpFilt);
			
			gainEnv = new Envelope(ac, 0);
			gain = new Gain(ac, 2, gainEnv);
			gain.addInput(comp);
			
			if (staticGain == null)
				staticGain = new Slider(ac, "", 0, 2, 1);
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(gain);

			output.addInput(main);
		}
		
		int next = 0;
		
		float val = decider.getStateFract(next++);
		// Restarted each call: reach newGain, at most 0.5, in 100 ms, hold 1000 ms, then fade over
		// 5 s.
		gainEnv.clear();
		
		float newGain = (1.0f - val * val) * 0.5f;
		
		gainEnv.addSegment(newGain, 100);
		gainEnv.addSegment(newGain, 1000);
		gainEnv.addSegment(0.0f, 5000);
				
		val = decider.getStateFract(next++);
		// Rate 0.1 to 0.6, squared to favour slow playback.
		sp.getRateUGen().setValue(val * val * 0.5f + 0.1f);
		
		val = decider.getStateFract(next++);
		// Grain size 50 to 550, interval 10 to 50, randomness 0.01 to 1.
		sp.getGrainSizeUGen().setValue(val * 500.0f + 50.0f);
		
		val = decider.getStateFract(next++);
		sp.getGrainIntervalUGen().setValue((val * 40.0f) + 10.0f);
		
		val = decider.getStateFract(next++);
		sp.getRandomnessUGen().setValue(val * val * 0.99f + 0.01f);
		
		val = decider.getStateFract(next++);
		// Cutoff 500 to 2000 Hz; resonance 0.5 to 1.
		lpFilt.getFrequencyUGen().setValue(val * val * 1500 + 500.0f);
				
		val = decider.getStateFract(next++);
		lpFilt.getResUGen().setValue(val * 0.5f + 0.5f);
		
		// 0.2% chance per call; k = (int)(r * 3 - 4) truncates toward zero, giving pitch 1/2, 1/4
		// or 1/8, or 1/16 only when r is 0.
		if(Math.random() < 0.002f)
			sp.getPitchUGen().setValue((float)Math.pow(2, (int)(Math.random() * 3 - 4.0f)));
		
		// Returns the shared player, not a new voice.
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
