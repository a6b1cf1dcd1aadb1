/*
 * Scrubs through one a cappella sample with a granular player and passes it through a resonant
 * low-pass filter and two delay taps into a stereo envelope gain. The first play call builds the
 * graph. Every call then maps a fixed sequence of Decider state fractions onto the position,
 * level, grain, filter and delay settings.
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
import net.beadsproject.beads.ugens.GranularSamplePlayer;
import net.beadsproject.beads.ugens.LPRezFilter;
import net.beadsproject.beads.ugens.SamplePlayer;
import net.beadsproject.beads.ugens.TapIn;
import net.beadsproject.beads.ugens.TapOut;

public class ReggaeVoxSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;
	static{
		SampleManager.sample("reg", System.getProperty("user.home") + "/Music/Audio/Samples/Reggae downloads/Reggae Sample Pack-Acapellas Classic Voices Horns Drums Stabs Etc/reggae sample pack-acapellas.classic voices.horns.drums.stabs.etc/reggaeAcapella.mp3");
	}
	
	GranularSamplePlayer sp;
	LPRezFilter lpFilt;
	Envelope gainEnv;
	Gain gain;
	int lastIndex;
	int count;
	TapIn in;
	TapOut out1,out2;

	@Override
	public void init() {
	}

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		AudioContext ac = output.getContext();
		if(sp == null){
			sp = new GranularSamplePlayer(ac, SampleManager.sample("reg"));			
			sp.setInterpolationType(SamplePlayer.InterpolationType.CUBIC);
			sp.setLoopType(SamplePlayer.LoopType.LOOP_FORWARDS);
			sp.setPitch(new Glide(ac, -1, 50));
			lpFilt = new LPRezFilter(ac, 2);
			lpFilt.addInput(sp);
			lpFilt.setFrequency(new Glide(ac, 100));
			lpFilt.setRes(new Glide(ac,100));
			in = new TapIn(ac, 500);
			// Both taps read from the 500 ms delay line fed by the filter. Their delays, set below
			// to 2 to 302 ms, stay within that line.
			out1 = new TapOut(ac, in, new Glide(ac, 50, 500));
			out2 = new TapOut(ac, in, new Glide(ac, 50, 500));
			in.addInput(lpFilt);
			gainEnv = new Envelope(ac, 0);
			gain = new Gain(ac, 2, gainEnv);
			gain.addInput(lpFilt);
			// Each tap feeds one channel, alongside the dry filtered signal on both channels.
			gain.addInput(0, out1, 0);
			gain.addInput(1, out2, 0);
			output.addInput(gain);
		}
		int next = 0;
		float val = decider.getStateFract(next++);
		// Fraction 0 sets how often a position jump is considered: 0 checks on every call and 0.25
		// on every 251st call.
		if(count % (int)(val * 1000 + 1) == 0){
			//jump to a position derived from the index
			if(thisIndex != lastIndex || Math.random() < 0.05f){
				// For example, index 42 moves the player to 42% of the sample's length.
				sp.setPosition((thisIndex % 100f / 100f) * sp.getSample().getLength());
			}
			
			lastIndex = thisIndex;
		}
		count++;
		val = decider.getStateFract(next++);
		// The envelope is rebuilt on every call: it rises to at most 0.05 over 100 ms, holds for
		// 100 ms and fades over five seconds, so the voice dies away if calls stop. A fraction of
		// 0.5 gives 0.0375.
		gainEnv.clear();
		float newGain = (1 - (val * val)) * 0.05f;
		gainEnv.addSegment(newGain, 100);
		gainEnv.addSegment(newGain, 100);
		gainEnv.addSegment(0, 5000);
		
		val = decider.getStateFract(next++);
		// The rate ranges from -0.5 to 2.5.
		sp.getRateUGen().setValue((val*val) * 3 - 0.5f);
		
		val = decider.getStateFract(next++);
		sp.getGrainSizeUGen().setValue(val * 100 + 50);
		val = decider.getStateFract(next++);
		// The grain interval, 10 to 50 ms, changes on only about 5% of calls.
		if(Math.random() < 0.05f) sp.getGrainIntervalUGen().setValue((val*val) * 40 + 10);
		val = decider.getStateFract(next++);
		sp.getRandomnessUGen().setValue((val*val) * 0.099f + 0.01f);
		val = decider.getStateFract(next++);
		sp.getRandomPanUGen().setValue((val*val) * 0.1f + 0.01f);
		
		val = decider.getStateFract(next++);
		// The cutoff spans 100 to 20100 Hz and the resonance 0.05 to 1.
		lpFilt.getFrequencyUGen().setValue((val*val) * 20000 + 100);
		val = decider.getStateFract(next++);
		lpFilt.getResUGen().setValue(val * 0.95f + 0.05f);
		
		val = decider.getStateFract(next++);
		out1.getDelayUGen().setValue((val*val) * 300 + 2);
		val = decider.getStateFract(next++);
		out2.getDelayUGen().setValue((val*val) * 300 + 2);
		
		val = decider.getStateFract(next++);
		
		
		// Returns the player on every call.
		return sp;
	}

	@Override
	public void destroy() {
	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}

}
