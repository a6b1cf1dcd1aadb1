package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.Buffer;
import net.beadsproject.beads.data.Pitch;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.BiquadFilter;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Function;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.WavePlayer;

/**
 * This {@link DeciderSoundEvent} sets up five oscillators that are
 * derived from the hidden elements of the {@link Decider}.
 * 
 */
public class OscbankSoundEvent2 implements DeciderSoundEvent {

	/** Static slider that may be referenced by other classes. */
	public static Slider staticGain;

	/** Number of oscillators to use at any one time. */
	int numOscs = 5;

	/** Internal master envelope. */
	Envelope masterGain;

	/** Internal master gain. */
	Gain master;

	/** Internal master filter. */
	BiquadFilter bf;

	/** Internal LFO oscillators for the entire bank. */
	WavePlayer lfo1, lfo2;

	/** The individual oscillators. */
	WavePlayer[] oscs;

	/** Individual gain envelopes. */
	Gain[] gains;
	Glide[] gainGlides;
	Glide[] freqGlides;
	Gain[] lfoGains;
	Glide[] lfoGainGlides;

	/** Maximum volume. */
	float maxVol = (1f / numOscs) * 0.4f;

	/**
	 * Overall volume level, raised whenever a new index is played and decaying
	 * otherwise.
	 */
	float changeLevel;

	/** Used to check whether or not a new piece is being played. */
	int last;

	@Override
	public void init() {
		// do nothing
	}

	/**
	 * Sets up this {@link OscbankSoundEvent2} lazily with reference to the given
	 * output.
	 * 
	 * @param output {@link UGen} representing the current output.
	 */
	public void init(UGen output) {
		lfoGainGlides = new Glide[numOscs];
		freqGlides = new Glide[numOscs];
		gainGlides = new Glide[numOscs];
		lfoGains = new Gain[numOscs];
		gains = new Gain[numOscs];
		oscs = new WavePlayer[numOscs];
		final AudioContext ac = output.getContext();
		masterGain = new Envelope(ac, maxVol);
		master = new Gain(ac, 1, masterGain);
		bf = new BiquadFilter(ac, 1);
		bf.setFrequency(7000);
		bf.setQ(0.1f);
		lfo1 = new WavePlayer(ac, 0.1f, Buffer.SINE);
		// A 3 Hz saw used as vibrato for every oscillator.
		lfo2 = new WavePlayer(ac, 3f, Buffer.SAW);
		for (int i = 0; i < numOscs; i++) {
			lfoGainGlides[i] = new Glide(ac, 0);
			freqGlides[i] = new Glide(ac, 500, 10);
			gainGlides[i] = new Glide(ac, 0);
			lfoGains[i] = new Gain(ac, 1, lfoGainGlides[i]);

			final Function gainFunction = new Function(gainGlides[i], lfo1, lfoGains[i]) {
				@Override
				public float calculate() {
					return x[0] * (1 + (x[1] * x[2]));
				}
			};
			gains[i] = new Gain(ac, 1, gainFunction);
			final Function freqFunction = new Function(freqGlides[i], lfoGains[i], lfo2) {
				@Override
				public float calculate() {
					// The depth is scaled by 50. An lfoGain of 0.02 already swings the frequency
					// by ±100%.
					return x[0] * (1 + 50 * (x[1] * x[2]));
				}
			};
			oscs[i] = new WavePlayer(ac, freqFunction, Buffer.SQUARE);
			gains[i].addInput(oscs[i]);
			master.addInput(gains[i]);
		}
		bf.addInput(master);
		if (staticGain == null) {
			staticGain = new Slider(ac, "", 0, 2, 1);
		}
		final Gain main = new Gain(ac, 2, staticGain);
		main.addInput(bf);
		ac.out.addInput(main);

	}

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		if (lfo1 == null) {
			init(output);
		}
		if (last != thisIndex) {
			// Rises 0.05 per new index and decays by 10% each call. A new index on every call
			// settles at (c + 0.05) * 0.9 = c, so c = 0.45.
			changeLevel += 0.05f;
		}
		if (changeLevel > 1) {
			changeLevel = 1;
		}
		changeLevel *= 0.9f;
		last = thisIndex;
		// Retunes only when element 0 is below 0.1. The same element also sets the first LFO
		// depth.
		if (decider.getStateFract(0) < 0.1f) {
			decider.getNumHiddenElements();
			for (int i = 0; i < numOscs; i++) {
				lfoGainGlides[i].setValue(decider.getStateFract(i));
				gainGlides[i].setValue(changeLevel * (decider.getStateFract(i + numOscs)));
				// Reads elements i+9 and i+10, which overlap the gain reads, so elements 0 to 14
				// are used. The product of two fractions favours low notes in the 38 to 86 range.
				freqGlides[i].setValue(Pitch.mtof(Pitch.forceToScale(
						(int) ((decider.getStateFract(i + 2 * numOscs - 1) * decider.getStateFract(i + 2 * numOscs) * 48) + 38),
						Pitch.dorian)));
			}
		}
		// The envelope is re-triggered on every call, whether or not the bank was retuned.
		masterGain.clear();
		masterGain.addSegment(maxVol, 10);
		masterGain.addSegment(0, 20000);
		return null;
	}

	@Override
	public void destroy() {
		// do nothing
	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}

}
