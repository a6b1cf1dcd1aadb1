/*
 * Plays a single frequency-modulated tone whose carrier reads a wavetable cut from a sample. The
 * first play call builds the chain. Each call gated open by the decider's state then retargets the
 * carrier pitch, the modulator ratio, the modulation depth and the noise share. The gain envelope
 * is retriggered only when the index moves into a new block of ten. The note comes either from the
 * index or from a stepping sequence, and is snapped to a scale whose sixth entry occasionally
 * toggles.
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

public class PlainToneEvent implements DeciderSoundEvent {

	/**
	 * seq holds values stepped through in order; scale holds semitone offsets within an octave.
	 * play rewrites scale[5], and because the array is static that change is shared by all
	 * instances.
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

		// Modulator frequency is carrierFreq times modRatio, both gliding over 2 ms.
		carrierFreq = new Glide(ac, 0, 2);
		modRatio = new Glide(ac, 0.5f, 2);
		Mult modFreq = new Mult(ac, carrierFreq, modRatio);
		WavePlayer modulator = new WavePlayer(ac, modFreq, Buffer.SQUARE);
		Noise modNoise = new Noise(ac);
		nzeRatio = new Glide(ac, 0, 2000);
		modAmnt = new Glide(ac, 0, 20);

		Function theMod = new Function(carrierFreq, modulator, modNoise, nzeRatio, modAmnt) {
			public float calculate() {
				// Instantaneous carrier frequency: the base plus a modAmnt-scaled deviation that
				// blends the square modulator with noise by nzeRatio. nzeRatio 0 gives pure square
				// modulation.
				return x[0] + 0.1f * (x[1] * (1 - x[3]) + 0.02f * x[3] * x[2]) * x[4];
			}
		};

		// Copies 8192 frames of the first channel, starting 150 ms into the sample, into a new
		// buffer that becomes the carrier's wavetable.
		Sample sample = SampleManager.sample("audio/2014/1000.mp3");
		Buffer buf = new Buffer(8192);
		float[] frame = new float[sample.getNumChannels()];
		for(int i = 0; i < buf.buf.length; i++) {
			sample.getFrame(i + (int)sample.msToSamples(150), frame);
			buf.buf[i] = frame[0];
		}
		
		WavePlayer carrier = new WavePlayer(ac, theMod, buf);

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
		// The product of fractions 1 and 2 gates the whole update; at 0.01 or below nothing
		// changes and the tone carries on with its previous settings.
		if (decider.getStateFract(next++)*decider.getStateFract(next++) > 0.01f) {
			// Default note from the index: 57 gives (57/5)%10 = 1.
			int pitch = (thisIndex/5)%10;
			if (decider.getStateFract(next++) > 0.5f) {
				pitch = seq[step];
				step = (step+1)%seq.length;
			}
			pitch = Pitch.forceToScale(pitch, scale);
			// With a one-in-a-thousand style threshold, this toggles scale[5] between 8 and 9 for
			// all later calls.
			if (decider.getStateFract(next++) < 0.001f) {
				scale[5] = scale[5] == 8 ? 9 : 8;
			}
			// Adds 0..4 octaves from the hundreds digit onward: index 250 gives 2, so 24 semitones
			// are added.
			int reg = (thisIndex/100)%5;
			pitch += reg * 12;
			float freqval = Pitch.mtof(pitch);
			// The Glide target is the frequency divided by the table length of 8192; note 69 (440
			// Hz) gives about 0.0537.
			carrierFreq.setValue(freqval/8192);
			// thisIndex%40/10 is integer division, so the ratio is 0..3 before any fractional add;
			// index 57 gives 17/10 = 1.
			float modRVal = (float)Math.pow(thisIndex%40/10, 1);
			if (decider.getStateFract(next++) > 0.5f) modRVal += decider.getStateFract(next++) * 0.1f;
			modRatio.setValue(modRVal/8192);
			// Modulation depth reaches 600 only when both fractions are near zero.
			modAmnt.setValue((1-decider.getStateFract(next++))*(1-decider.getStateFract(next++))*600);
			nzeRatio.setValue(decider.getStateFract(next++)*decider.getStateFract(next++)*decider.getStateFract(next++)*0.9f);
			int thisIndexCoarse = thisIndex/10;
			// The envelope restarts only on a new block of ten indexes. It rises to 2 over up to
			// 5000 ms scaled by three fractions, then falls to 0 in 1000 ms.
			if (thisIndexCoarse != lastIndex) {
				gainLevel.clear();
				gainLevel.addSegment(2f, 5000*decider.getStateFract(next++)*decider.getStateFract(next++)*decider.getStateFract(next++));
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
