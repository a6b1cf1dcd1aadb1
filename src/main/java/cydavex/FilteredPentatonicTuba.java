/*
 * Starts a granular sample voice each time the state index changes, choosing the sample by mapping
 * the state index onto a pentatonic scale. init registers the sample group that getNote reads, so
 * it must run before play. Each voice gets random pitch, rate and grain settings from the
 * decider's rng, passes through a gain envelope, a BiquadFilter at 500 Hz and a random pan. Voices
 * join a five-input PolyLimit with stealing off, which the first call wires into a stereo Gain set
 * by a static slider.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import java.util.Random;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.Pitch;
import net.beadsproject.beads.data.Sample;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.events.KillTrigger;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.BiquadFilter;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.GranularSamplePlayer;
import net.beadsproject.beads.ugens.Panner;
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.SamplePlayer;

public class FilteredPentatonicTuba implements DeciderSoundEvent {

	public static Slider staticGain;
	int lastIndex, count;

	String fulltb = "fulltb";
	int[] penta = Pitch.pentatonic;
	
	PolyLimit pl;

	@Override
	public void init() {
		// Prints the third underscore-separated part of each sample's file name.
		SampleManager.group(fulltb, "audio/Full Tuba Normal");
		for(Sample s : SampleManager.getGroup(fulltb)) {
			System.out.println(s.getFileName().split("_")[2]);
		}
	}
	
	Sample getNote(int midi) {
		// Picks group entry midi + 26, so the group's ordering decides which file plays.
		return SampleManager.fromGroup(fulltb, midi + 26);
	}
	
	Sample getPentaNote(int index) {
		// index % 5 picks the scale degree and index / 5 adds octaves, e.g. index 7 gives penta[2]
		// + 12.
		return getNote(penta[index % 5] + (index / 5) * 12);
	}

	@Override
	public UGen play(UGen output, int stateIndex, Decider decider) {
		
		Random rng = decider.getRng();
		UGen result = null;
		
		AudioContext ac = output.getContext();
		
		if(pl == null) {
			pl = new PolyLimit(ac, 2, 5);
			pl.setSteal(false);
			if (staticGain == null)
				staticGain = new Slider(ac, "", 0, 2, 1);
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(pl);
			output.addInput(main);
		}
		
		
		if(stateIndex != lastIndex) {
			
			SamplePlayer sp = new GranularSamplePlayer(ac, getPentaNote(stateIndex));
			// Pitch factor 3 with 20% chance, otherwise 4.
			sp.getPitchUGen().setValue(rng.nextFloat() < 0.2f ? 3 : 4);
			if(sp instanceof GranularSamplePlayer) {
				GranularSamplePlayer gsp = (GranularSamplePlayer)sp;
				
				// A product of two uniform floats skews toward slow rates, spanning 0.3 to just
				// under 7.3.
				gsp.getRateUGen().setValue(rng.nextFloat() * rng.nextFloat() * 7 + 0.3f);
				// Grain interval 20 to 49 and grain size 40 to 89.
				gsp.getGrainIntervalUGen().setValue(rng.nextInt(30) + 20);
				gsp.getGrainSizeUGen().setValue(rng.nextInt(50) + 40);
				gsp.getRandomnessUGen().setValue(rng.nextFloat());
			}

			
			sp.setKillOnEnd(true);
			// each note has the same function schedule
			// last section triggers a kill event
			Envelope gainEnv = new Envelope(ac, 0);
			Gain noteGain = new Gain(ac, 1, gainEnv);
			noteGain.addInput(sp);
			
			BiquadFilter filter = new BiquadFilter(ac, 1);
			filter.setFrequency(500);
			filter.addInput(noteGain);
			
			Panner panner = new Panner(ac, rng.nextFloat() * 2 - 1);
			panner.addInput(filter);
			
			// Rises to 0.8 over up to 4000 ms, skewed short, then fades over 0 to 3999 ms; the
			// KillTrigger then removes the panner and its chain.
			gainEnv.addSegment(0.8f, rng.nextFloat() * rng.nextFloat() * 4000);
			gainEnv.addSegment(0, rng.nextInt(4000), new KillTrigger(panner));

			pl.addInput(panner);
			result = null;
		}
		
		

		count++;

		// Recorded every call, so a voice starts only on a change of state.
		lastIndex = stateIndex;
		
		return result;
	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}

	@Override
	public void destroy() {
		
	}

}
