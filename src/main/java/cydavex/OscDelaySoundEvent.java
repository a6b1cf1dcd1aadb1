/*
 * Drives a bank of ten sine oscillators through a resonant low-pass filter into a two-tap delay,
 * steered by the decider's state fractions. The first play call builds the chain: the filter feeds
 * the gain directly, and also through a tap-in whose two tap-outs go one to each channel. Every
 * call reads the fractions in a fixed order, so the fraction that controls each parameter depends
 * on how many reads came before it. New notes and a gain swell happen only when the call counter
 * reaches a state-dependent period and the index has changed.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.Buffer;
import net.beadsproject.beads.data.Pitch;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.LPRezFilter;
import net.beadsproject.beads.ugens.OscillatorBank;
import net.beadsproject.beads.ugens.TapIn;
import net.beadsproject.beads.ugens.TapOut;

/**
 * An oscillator bank passed through an {@link LPRezFilter} and plugged into a
 * delay line. Only uses hidden elements.
 */
public class OscDelaySoundEvent implements DeciderSoundEvent {

	/** Static slider that may be referenced by other classes. */
	public static Slider staticGain;

	/** Main internal ugens. */
	OscillatorBank osc;
	int numOscs;
	float[] freqs, amps;
	LPRezFilter lpFilt;
	Envelope gainEnv;
	Gain gain;

	/** Delay temp ugens. */
	TapIn in;
	TapOut out1, out2;

	/** Used for overall control. */
	int lastIndex, count;

	@Override
	public void init() {
	}

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		final AudioContext ac = output.getContext();
		if (osc == null) {
			numOscs = 10;
			osc = new OscillatorBank(ac, Buffer.SINE, numOscs);
			freqs = new float[numOscs];
			amps = new float[numOscs];
			lpFilt = new LPRezFilter(ac, 2);
			lpFilt.addInput(osc);
			lpFilt.setFrequency(new Glide(ac, 100));
			lpFilt.setRes(new Glide(ac, 100));
			in = new TapIn(ac, 5000);
			out1 = new TapOut(ac, in, new Glide(ac, 50, 5));
			out2 = new TapOut(ac, in, new Glide(ac, 50, 5));
			in.addInput(lpFilt);
			gainEnv = new Envelope(ac, 0);
			gain = new Gain(ac, 2, gainEnv);
			gain.addInput(lpFilt);
			gain.addInput(0, out1, 0);
			gain.addInput(1, out2, 0);
			output.addInput(gain);
		}
		int next = 0;
		final float detune = decider.getStateFract(next++);
		float val = decider.getStateFract(next++);
		// The period is 1 to 200 calls; for example, a fraction of 0.5 gives 101, so notes refresh
		// on every 101st call.
		if (count % (int) (val * 200 + 1) == 0) {
			if (thisIndex != lastIndex) {
				for (int i = 0; i < numOscs; i++) {
					val = decider.getStateFract(next++);
					// Squaring makes notes lean high: val 0 gives note 132, and val 0.5 gives (1 -
					// 0.25) * 100 + 32 = 107.
					int note = (int) ((1 - val * val) * 100 + 32);
					note = Pitch.forceToScale(note, Pitch.major);
					final float freq = Pitch.mtof(note);
					freqs[i] = freq;
					// Every oscillator gets the same offset, -5 to +5 Hz, taken from the first
					// fraction.
					freqs[i] += detune * 10 - 5;

					val = decider.getStateFract(next++);
					// Amplitude falls linearly with frequency and is zero at 10 kHz and above.
					amps[i] = val * Math.max(0, 1 - freq / 10000);
				}
				osc.setFrequencies(freqs);
				osc.setGains(amps);
				// Reuses the last amplitude fraction read in the loop, so the gain ranges from 0
				// to 0.1.
				final float newGain = (1 - val * val) * 0.1f;
				gainEnv.clear();
				gainEnv.addSegment(newGain, 100);
				gainEnv.addSegment(newGain, 100);
				gainEnv.addSegment(0, 5000);
			}
			lastIndex = thisIndex;
		}
		count++;
		// When the loop ran, next is 22 here; otherwise it is 2. The filter and delay settings
		// therefore come from different fractions depending on whether notes were refreshed.
		val = decider.getStateFract(next++);
		val = decider.getStateFract(next++);
		// The cutoff is squared toward the low end, spanning 100 to 10100 Hz.
		lpFilt.getFrequencyUGen().setValue(val * val * 10000 + 100);

		val = decider.getStateFract(next++);
		lpFilt.getResUGen().setValue(val * 0.4f + 0.5f);
		val = decider.getStateFract(next++);
		// Each tap's delay is 500 to 2500, squared toward the short end.
		out1.getDelayUGen().setValue(val * val * 2000 + 500);
		val = decider.getStateFract(next++);
		out2.getDelayUGen().setValue(val * val * 2000 + 500);
		val = decider.getStateFract(next++);
		return null;
	}

	@Override
	public void destroy() {
	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}

}
