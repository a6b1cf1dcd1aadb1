/*
 * Adds short, filtered oscillator notes to the output, stepping through a fixed pitch table as an
 * arpeggio and reading the decider's state fractions in order to shape each note. The first play
 * call builds a polyphony limiter behind a gain slider and patches it into the output. Later calls
 * only add voices to that limiter. Notes are considered on every 20th call, or on every 6th call
 * when a state fraction is below 0.1, and only when the index has changed since the last trigger.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.Buffer;
import net.beadsproject.beads.data.Pitch;
import net.beadsproject.beads.events.KillTrigger;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.BiquadFilter;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Function;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.WavePlayer;

/**
 * Oscillator-based sounds following an arpeggiation pattern, shaped by the
 * state of the decider.
 */
public class NoiseMashSoundEvent implements DeciderSoundEvent {

	/** Static gain slider that may be referenced by other classes. */
	public static Slider staticGain;

	/** Used for arpeggiation. */
	int[] pitches = new int[] { 60, 61, 64, 67, 76, 77, 79, 81, 90, 92, 93, 100, 101, 104, 110, 111, 120, 140, 141, 142, 145 };

	/** Used for arpeggiation. */
	int index = 1000;

	/** Used for arpeggiation. */
	boolean dir;

	/** Used for overall control. */
	int lastIndex, count;

	/** Main internal limiter. */
	PolyLimit pl;

	@Override
	public void init() {
	}

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		UGen result = null;
		final AudioContext ac = output.getContext();
		if (pl == null) {
			pl = new PolyLimit(ac, 2, 10);
			pl.setSteal(false);

			if (staticGain == null) {
				staticGain = new Slider(ac, "", 0, 2, 1);
			}
			final Gain main = new Gain(ac, 2, staticGain);
			main.addInput(pl);
			output.addInput(main);
		}
		int next = 0;
		// The || short-circuits, so on every 20th call fraction 0 is not read and next stays 0,
		// which shifts every later read down by one fraction.
		if (count % 20 == 0 || ((count % 6 == 0) && decider.getStateFract(next++) < 0.10f)) {
			if (lastIndex != thisIndex) {
				// For fractions in [0,1) div is 1 to 4; for example 0.6 gives (int)2.4 + 1 = 3,
				// dividing the low note's frequency by 3.
				int div = (int) (decider.getStateFract(next++) * 4) + 1;
				// The modulo keeps the index inside the 21-entry table; the starting value 1000
				// gives 1000 % 21 = 13, which selects 104.
				final float lowFreq = Pitch.mtof(pitches[index % pitches.length]) / div;
				index += dir ? 1 : -1;
				// A negative index would give a negative remainder and an invalid array index, so
				// it is reset to 1000.
				if (index < 0) {
					index = 1000;
				}
				final float highFreq = Pitch.mtof(pitches[index % pitches.length]);
				index += dir ? 1 : -1;
				if (index < 0) {
					index = 1000;
				}
				// This slow saw serves only as the modulation input of the frequency function
				// below.
				final WavePlayer osc = new WavePlayer(ac, lowFreq / 64, Buffer.SAW);
				div = (int) (decider.getStateFract(next++) * 32) + 1;

				final float mod = decider.getStateFract(next++);
				final Function freqFunction = new Function(osc) {
					@Override
					public float calculate() {
						// Sweeps the triangle's frequency by up to 50*mod Hz either side of
						// highFreq + 50, clamped at zero.
						return Math.max(0, (x[0] * 50) * mod + highFreq + 50);
					}
				};
				final WavePlayer wp = new WavePlayer(ac, freqFunction, Buffer.TRIANGLE);
				final BiquadFilter filter = new BiquadFilter(ac, 1);
				filter.addInput(wp);
				// The cutoff spans 500 to 5500 Hz and the Q spans 0.2 to 0.7.
				filter.setFrequency((decider.getStateFract(next++) * 5000) + 500);
				filter.setQ((decider.getStateFract(next++) * 0.5f) + 0.2f);

				final Envelope e = new Envelope(ac, 0.01f);
				final Gain g = new Gain(ac, 1, e);
				g.addInput(filter);
				pl.addInput(g);
				// The branch chooses whether the swell or the fall takes the decay-scaled time;
				// either way, the last segment kills the voice's gain.
				e.addSegment(0, 100);
				final float decay = decider.getStateFract(next++);
				if (decider.getStateFract(next++) < 0.5f) {
					e.addSegment(0.05f, 500 * decay);
					e.addSegment(0, 1000 * decay);
					e.addSegment(0.0f, 100, new KillTrigger(g));
				} else {
					e.addSegment(0.05f, 1000 * decay);
					e.addSegment(0, 500);
					e.addSegment(0.0f, 100, new KillTrigger(g));
				}
			}
			lastIndex = thisIndex;
			// Roughly 1% of triggers reset the arpeggio position, and another independent 1%
			// reverse its direction.
			if (Math.random() < 0.01f) {
				index = 1000;
			}
			if (Math.random() < 0.01f) {
				dir = !dir;
			}
		}
		count++;
		return result;
	}

	@Override
	public void destroy() {
	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}
}
