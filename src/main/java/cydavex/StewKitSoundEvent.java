/*
 * Plays drum hits from a sample group, with random start, looping, rate and envelope drawn from
 * decider state fractions. init must run first to register the group. The first play builds a
 * ten-voice non-stealing limiter, a master gain on the static slider, and two Glides shared by all
 * voices. One Glide sets loop start and the other scales rate, so each new hit also retargets the
 * loops and rates of hits still sounding. play always returns null.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.events.KillTrigger;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Function;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.SamplePlayer;

public class StewKitSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;

	int lastIndex;
	int count;
	PolyLimit pl;
	Glide loopLen, rate;

	@Override
	public void init() {
		SampleManager.group("stu", "audio/Stew Drums");
	}

	@Override
	public UGen play(UGen output, int index, Decider decider) {

		UGen result = null;
		AudioContext ac = output.getContext();

		if (pl == null) {
			pl = new PolyLimit(ac, 2, 10);
			pl.setSteal(false);

			if (staticGain == null) {
				staticGain = new Slider(ac, "", 0f, 2f, 1f);
			}

			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(pl);

			output.addInput(main);
			loopLen = new Glide(ac, 0);
			// Rate multiplier starts at 1 and glides over 5000 ms toward each new target.
			rate = new Glide(ac, 1,5000);
		}
		
		int stateIndex = 0;
		
		// Fraction 0 sets a retrigger period of 10 to 509 calls.
		int step = (int)(decider.getStateFract(stateIndex++) * 500 + 10);
		
		// Fires on the first call, since count is 0, on every index change, and every step calls
		// for a held index.
		if (count % step == 0 || index != lastIndex) {
			SamplePlayer sp = new SamplePlayer(ac, SampleManager.fromGroup("stu", index));

			// Starts 0 to 299 ms into the sample, from the decider's generator.
			sp.setPosition(decider.getRng().nextInt(300));

			// Fraction 1 turns on back-and-forth looping for about half the hits.
			if (decider.getStateFract(stateIndex++) < 0.5f)
				sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
			final float len = (float) sp.getSample().getLength();
			final Function f = new Function(loopLen) {
				public float calculate() {
					// With len 1000 ms and a glide value of 0.25, the loop starts at 1000 * 0.8 *
					// 0.75 + 0.1 = 600.1 ms.
					return len * 0.8f * (1.0f - x[0]) + 0.1f;
				}
			};
			// Fraction 2 picks a base rate of 1, 2, 4 or 8, later scaled by the shared rate Glide.
			final float baseRate = (float)Math.pow(2.0,(int)(decider.getStateFract(stateIndex++) * 4f));
			Function f2 = new Function(rate)
			{
				public float calculate() {
					return baseRate * x[0];
				}
			};
			sp.setRate(f2);
			sp.setLoopStart(f);
			sp.setInterpolationType(SamplePlayer.InterpolationType.CUBIC);
			// Fraction 3 puts the loop end between half and one and a half times the sample
			// length.
			sp.getLoopEndUGen().setValue(len * (0.5f + decider.getStateFract(stateIndex++)));
			Envelope e = new Envelope(ac, 0f);

			// Fraction 4 gives a peak level of 0.1 to 0.85.
			float level = 0.1f + decider.getStateFract(stateIndex++) * 0.75f;

			Gain g = new Gain(ac, 2, e);
			// Fraction 5 gives a slow 500 ms attack only about 1% of the time; otherwise it is 5
			// ms.
			if (decider.getStateFract(stateIndex++) < 0.01f) {
				e.addSegment(level, 500f);
			} else {
				e.addSegment(level, 5f);
			}

			e.addSegment(level, 100f);
			
			// Fractions 6 and 7 are multiplied, so release times of 700 to 2700 ms lean toward the
			// short end. The KillTrigger then removes the gain.
			e.addSegment(0f, (decider.getStateFract(stateIndex++) * decider.getStateFract(stateIndex++) * 2000.0f + 700.0f),
					new KillTrigger(g));

			g.addInput(sp);
			
			// Fractions 8 and 9 retarget the shared Glides, affecting every hit still sounding.
			loopLen.setValue( decider.getStateFract(stateIndex++));
			rate.setValue(0.9f + decider.getStateFract(stateIndex++) * 0.7f);
			
			pl.addInput(g);
		}

		count++;
		lastIndex = index;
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
