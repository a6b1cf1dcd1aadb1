/*
 * Plays short tuba notes that climb a pentatonic scale, shaped by values the decider exposes as
 * state fractions. init must run first to load the sample group. The first play builds a
 * five-voice non-stealing limiter, a master gain on the static slider, and three slow sine LFOs
 * whose rates are reset on every call. A note sounds only on an index change that passes a
 * probability check. Each note's gain is an envelope scaled by the first LFO, then filtered,
 * panned and killed after its decay. Each state fraction is read in a fixed order, so stateIndex
 * positions carry a fixed meaning.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.Buffer;
import net.beadsproject.beads.data.Pitch;
import net.beadsproject.beads.data.Sample;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.events.KillTrigger;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.BiquadFilter;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Function;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.Panner;
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.SamplePlayer;
import net.beadsproject.beads.ugens.WavePlayer;

public class StaccatoPentatonicTuba implements DeciderSoundEvent {

	public static Slider staticGain;
	int lastIndex;
	int count;
	String fulltb = "fulltb";
	int[] penta = Pitch.pentatonic;
	/**
	 * Running scale position: each note adds a step of 0 to 4 to it, and its value modulo 5 picks
	 * the degree.
	 */
	int counter = 0;
	
	Glide lfo1Freq, lfo2Freq, lfo3Freq;
	WavePlayer lfo1, lfo2, lfo3;
	PolyLimit pl;

	public void init() {
		SampleManager.group(fulltb, "audio/Full Tuba Normal");
		for (Sample s : SampleManager.getGroup(fulltb)) {
			System.out.println(s.getFileName().split("_")[2]);
		}
	}

	Sample getNote(int midi) {
		return SampleManager.fromGroup(fulltb, midi + 26);
	}

	Sample getPentaNote(int index) {
		// Always in one octave: degree plus 36, then plus 26 in getNote. The group must hold that
		// range.
		return getNote(penta[index % 5] + 36);
	}

	public UGen play(UGen output, int index, Decider decider) {
		decider.getRng();

		UGen result = null;
		AudioContext ac = output.getContext();

		if (pl == null) {
			pl = new PolyLimit(ac, 2, 5);
			pl.setSteal(false);

			if (staticGain == null) {
				staticGain = new Slider(ac, "", 0f, 2f, 1f);
			}
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(pl);

			output.addInput(main);
		
			lfo1Freq = new Glide(ac, 0.1f);
			lfo2Freq = new Glide(ac, 0.1f);
			lfo3Freq = new Glide(ac, 0.1f);
			lfo1 = new WavePlayer(ac, lfo1Freq, Buffer.SINE);
			lfo2 = new WavePlayer(ac, lfo2Freq, Buffer.SINE);
			lfo3 = new WavePlayer(ac, lfo3Freq, Buffer.SINE);
			
		}

		// State fractions 0 to 4 are read on every call; the rest only when a note plays.
		int stateIndex = 0;
		float prob = 0.1f;
		float x =  decider.getStateFract(stateIndex++);
		// prob stays 0.1, which passes the 0.3 check, unless fraction 1 is under 0.1. In that case
		// fraction 0 decides, and it passes only if it is below 0.3.
		if(decider.getStateFract(stateIndex++) < 0.1f) {
			prob = x;
		}
		
		// LFO rates span 0 to 4 Hz and glide over 0.1 ms, effectively jumping.
		lfo1Freq.setValue( decider.getStateFract(stateIndex++) * 4f);
		lfo2Freq.setValue( decider.getStateFract(stateIndex++) * 4f);
		lfo3Freq.setValue( decider.getStateFract(stateIndex++) * 4f);
		
		if (index != lastIndex && prob < 0.3f) {
			
			System.out.println(index);

			// Fraction 5 gives a step of 0 to 4. A step of 0 repeats the previous degree, and from
			// counter 3 a step of 4 reaches 7, so penta[2].
			int step = (int) (decider.getStateFract(stateIndex++) * 5f);
			counter += step;
			Sample s = getPentaNote(counter);
			
			SamplePlayer sp = new SamplePlayer(ac, s);
			// Skips the first tenth of the sample, cutting the attack.
			sp.setPosition(s.getLength() * 0.1);
			// Fraction 6 chooses pitch 1 in about one note in ten and pitch 2 otherwise.
			sp.getPitchUGen().setValue(decider.getStateFract(stateIndex++) < 0.1f ? 1 : 2);

			Envelope e = new Envelope(ac, 0f);
			final Envelope gainEnv = e;
			
			
			// Attack to a level of 0.2 to 0.8 in 10 ms, from fraction 7.
			gainEnv.addSegment(0.2f + decider.getStateFract(stateIndex++) * 0.6f, 10f);
			// envelope level modulated by lfo1, scaled into 0.5..1
			Function gainFunc = new Function(gainEnv, lfo1)
			{
				public float calculate() {
					// With the envelope at 0.6 and the LFO at 0, this gives 0.6 * 0.75 = 0.45.
					return this.x[0] * (0.5f + .5f * (this.x[1]+1f)/2f);
				}
			};
			
			Gain g = new Gain(ac, 2, gainFunc);
			g.addInput(sp);
			
			BiquadFilter bf = new BiquadFilter(ac, 2);
			bf.setQ(0.1f);
			// Fraction 8 sets the cutoff between 500 and 2500 Hz.
			bf.setFrequency(500f + 2000f * decider.getStateFract(stateIndex++));
			bf.addInput(g);
			
			// Decay to zero takes 100 to 5100 ms from fraction 9, with curve 1.3.
			gainEnv.addSegment(0f, 100f + 5000f * decider.getStateFract(stateIndex++), 1.3f);

			// Fraction 10 pans only slightly, between -0.2 and 0.2.
			Panner p = new Panner(ac, 0.4f * decider.getStateFract(stateIndex++) - 0.2f);
			p.addInput(bf);
			// A further 100 ms at zero, after which the KillTrigger removes the panner and this
			// note's chain.
			gainEnv.addSegment(0f, 100f, new KillTrigger(p));
			
			pl.addInput(p);
			result = p;
			
		}

		count++;
		lastIndex = index;
		return result;
	}

	public void destroy() {

	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}
}
