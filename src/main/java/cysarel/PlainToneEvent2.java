/*
 * Plays a single frequency-modulated sine tone whose parameters are retargeted from the decider's
 * state on each gated play call. The first call builds the chain. The carrier frequency in Hz
 * comes from a note chosen either by the index or by a stepping sequence, snapped to a scale and
 * raised by one to seven octaves. The modulator runs at a cubed integer ratio of the carrier,
 * blended with noise. A quiet gain envelope is retriggered only when the index enters a new block
 * of ten.
 */
package cysarel;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.Buffer;
import net.beadsproject.beads.data.Pitch;
import net.beadsproject.beads.data.Sample;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Function;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.Mult;
import net.beadsproject.beads.ugens.Noise;
import net.beadsproject.beads.ugens.WavePlayer;

public class PlainToneEvent2 implements DeciderSoundEvent {

	/**
	 * seq holds values stepped through in order; scale holds semitone offsets. play rewrites
	 * scale[5], and because the array is static that change is shared by all instances.
	 */
	public static final int[] seq = {0, 0, 1, 2, 1, 5, 10},
			scale = { 0, 2, 3, 5, 7, 9, 10 };

	public static Slider staticGain; //used to hold global gain setting

	//beads stuff
	private Gain master, gain;
	private Envelope gainLevel;
	private Glide modRatio, nzeRatio, carrierFreq, modAmnt;

	/**
	 * lastIndex holds the index divided by 10 from the previous gated call; step is the current
	 * position in seq.
	 */
	private int lastIndex = 0, step = 0;

	@Override
	public void init() {
	}

	private void setup(UGen output) {
		AudioContext ac = output.getContext();

		gainLevel = new Envelope(ac, 0.1f);
		gain = new Gain(ac, 1, gainLevel);

		carrierFreq = new Glide(ac, 0, 2);
		modRatio = new Glide(ac, 0.5f, 2);
		// Modulator frequency is carrierFreq times modRatio, both gliding over 2 ms.
		Mult modFreq = new Mult(ac, carrierFreq, modRatio);
		WavePlayer modulator = new WavePlayer(ac, modFreq, Buffer.SQUARE);
		Noise modNoise = new Noise(ac);
		nzeRatio = new Glide(ac, 0, 2000);
		modAmnt = new Glide(ac, 0, 20);

		Function theMod = new Function(carrierFreq, modulator, modNoise, nzeRatio, modAmnt) {
			public float calculate() {
				// The base frequency plus a modAmnt-scaled deviation that blends the square
				// modulator with noise, weighted 5 times, by nzeRatio.
				return x[0] + 0.1f * (x[1] * (1 - x[3]) + 5 * x[3] * x[2]) * x[4];
			}
		};

		Sample sample = SampleManager.sample("audio/2014/1314.mp3");
		Buffer buf = new Buffer(8192);
		float[] frame = new float[sample.getNumChannels()];
		for(int i = 0; i < buf.buf.length; i++) {
			sample.getFrame(i + (int)sample.msToSamples(100), frame);
			buf.buf[i] = frame[0];
		}
		
		WavePlayer carrier = new WavePlayer(ac, theMod, Buffer.SINE);

		gain.addInput(carrier);

		if (staticGain == null) staticGain = new Slider(ac, "", 0, 2, 1);
		master = new Gain(ac, 2, staticGain);

		output.addInput(master);
		master.addInput(gain);
		
	}

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		boolean init = false;
		if (gain == null) {
			setup(output);
			init = true;
		}
		//state fraction 0 is skipped
		int next = 1;
		// The product of fractions 1 and 2 must exceed 0.1, or the whole update is skipped and the
		// tone keeps its settings.
		if (decider.getStateFract(next++)*decider.getStateFract(next++) > 0.1f) {
			int pitch = (thisIndex/5)%10;
			// The sequence replaces the index-based note only when the product of two fractions
			// exceeds 0.5, which requires both fractions to be above 0.5.
			if (decider.getStateFract(next++) * decider.getStateFract(next++) > 0.5f) {
				pitch = seq[step];
				step = (step+1)%seq.length;
			}
			pitch = Pitch.forceToScale(pitch, scale);
			// With a small threshold, this toggles scale[5] between 8 and 9 for all later calls.
			if (decider.getStateFract(next++) < 0.001f) {
				scale[5] = scale[5] == 8 ? 9 : 8;
			}
			// Adds one base octave plus 0..6 more: index 250 gives 2, so 36 semitones are added.
			int reg = (thisIndex/100)%7;
			pitch += reg * 12 + 12;
			float freqval = Pitch.mtof(pitch);
			carrierFreq.setValue(freqval);
			// Integer division makes the base 0..9 before cubing: index 57 gives 5, so the ratio
			// is 125. Index values from 0 to 9 give 0, leaving only the optional fractional add.
			float modRVal = (float)Math.pow(thisIndex%100/10, 3);
			if (decider.getStateFract(next++) > 0.5f) modRVal += decider.getStateFract(next++) * 0.1f;
			modRatio.setValue(modRVal);
			// Modulation depth reaches 4000 only when both fractions are near zero.
			modAmnt.setValue((1-decider.getStateFract(next++))*(1-decider.getStateFract(next++))*4000);
			nzeRatio.setValue(decider.getStateFract(next++)*decider.getStateFract(next++)*0.9f);
			int thisIndexCoarse = thisIndex/10;
			// The envelope restarts only on a new block of ten indexes. It moves to 0.1 over up to
			// 20000 ms scaled by two fractions, then falls to 0 in 1000 ms.
			if (thisIndexCoarse != lastIndex) {
				gainLevel.clear();
				gainLevel.addSegment(0.1f, 20000*decider.getStateFract(next++)*decider.getStateFract(next++));
				gainLevel.addSegment(0f, 1000);
			}
			lastIndex = thisIndexCoarse;
		}
		// Only the call that built the chain hands back gain; every later call returns null.
		return init ? gain : null;
	}

	@Override
	public void destroy() {
		if (master != null) master.kill();
	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}

}
