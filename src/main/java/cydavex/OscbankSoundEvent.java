package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.Buffer;
import net.beadsproject.beads.data.Pitch;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Function;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.WavePlayer;

/**
 * This {@link DeciderSoundEvent} sets up seven oscillators that are
 * derived from the hidden elements of the {@link Decider}.
 * 
 */
public class OscbankSoundEvent implements DeciderSoundEvent {

	/** Static slider that may be referenced by other classes. */
	public static Slider staticGain;

	/** Number of oscillators to use at any one time. */
	int numOscs = 7;

	/** Internal master envelope. */
	Envelope masterGain;

	/** Internal master gain. */
	Gain master;

	/** Internal LFO oscillators for the entire bank. */
	WavePlayer lfo1, lfo2;

	/** The individual oscillators. */
	WavePlayer[] oscs;

	/** Individual gain envelopes. */
	Gain[] gains;
	/**
	 * One entry per oscillator, all sized numOscs in init(UGen).
	 */
	Glide[] gainGlides;
	Glide[] freqGlides;
	Gain[] lfoGains;
	Glide[] lfoGainGlides;

	/** Maximum volume. */
	float maxVol = (1f / numOscs) * 0.8f;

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
	 * Sets up this {@link OscbankSoundEvent} lazily with reference to the given
	 * output.
	 * 
	 * @param output {@link UGen} representing the current output.
	 */
	public void init(UGen output) {
		// play calls this while lfo1 is null, so lfo1 marks the graph as built.
		lfoGainGlides = new Glide[numOscs];
		freqGlides = new Glide[numOscs];
		gainGlides = new Glide[numOscs];
		lfoGains = new Gain[numOscs];
		gains = new Gain[numOscs];
		oscs = new WavePlayer[numOscs];
		final AudioContext ac = output.getContext();
		masterGain = new Envelope(ac, maxVol);
		master = new Gain(ac, 1, masterGain);
		lfo1 = new WavePlayer(ac, 0.1f, Buffer.SINE);
		lfo2 = new WavePlayer(ac, 0.11f, Buffer.SINE);
		for (int i = 0; i < numOscs; i++) {
			lfoGainGlides[i] = new Glide(ac, 0);
			freqGlides[i] = new Glide(ac, 500, 100);
			gainGlides[i] = new Glide(ac, 0);
			lfoGains[i] = new Gain(ac, 1, lfoGainGlides[i]);

			final Function gainFunction = new Function(gainGlides[i], lfo1, lfoGains[i]) {
				@Override
				public float calculate() {
					// The gain swings by up to ±lfoGain around the glide value. It ranges from 0
					// to twice the glide value when lfoGain is 1.
					return x[0] * (1 + (x[1] * x[2]));
				}
			};
			gains[i] = new Gain(ac, 1, gainFunction);
			final Function freqFunction = new Function(freqGlides[i], lfoGains[i], lfo2) {
				@Override
				public float calculate() {
					// lfo2 bends the frequency by up to ±100% at full lfoGain.
					return x[0] * (1 + (x[1] * x[2]));
				}
			};
			oscs[i] = new WavePlayer(ac, freqFunction, Buffer.SINE);
			gains[i].addInput(oscs[i]);
			master.addInput(gains[i]);
		}
		if (staticGain == null) {
			staticGain = new Slider(ac, "", 0, 2, 1);
		}
		final Gain main = new Gain(ac, 2, staticGain);
		main.addInput(master);
		// The chain goes to the context's main output. output only supplies the context.
		ac.out.addInput(main);

	}

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		if (lfo1 == null) {
			init(output);
		}
		if (last != thisIndex) {
			// Rises 0.02 per new index and is clamped at 1, then decays by 1% every call.
			changeLevel += 0.02f;
		}
		if (changeLevel > 1) {
			changeLevel = 1;
		}
		changeLevel *= 0.99f;
		last = thisIndex;
		decider.getNumHiddenElements();
		for (int i = 0; i < numOscs; i++) {
			// Reads state elements i, i+7 and i+14, so the decider needs at least 21 elements.
			lfoGainGlides[i].setValue(decider.getStateFract(i));
			gainGlides[i].setValue(changeLevel * (0.5f + decider.getStateFract(i + numOscs) * 0.5f));
			// MIDI notes 62 to 73 are snapped to the pentatonic scale.
			freqGlides[i].setValue(Pitch.mtof(Pitch.forceToScale((int) ((decider.getStateFract(i + 2 * numOscs) * 12) + 62),
					Pitch.pentatonic)));
		}
		// Re-triggered every call: 10 ms up to maxVol, then a 20 s fade. The bank falls silent if
		// play stops being called.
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
