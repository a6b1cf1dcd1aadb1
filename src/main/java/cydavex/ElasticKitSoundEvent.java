/*
 * Triggers one-shot sample voices from the "pgg" group into a stealing PolyLimit of ten voices
 * behind a slider gain, all built on the first play call. A voice starts when the index changes or
 * when the call count hits a decider-chosen step. Each voice's loop start and rate come from
 * Functions over two shared glides, so later changes to those glides retune voices that are
 * already sounding. The decider's state fractions, from index 4 onward, set each voice's loop
 * type, rate, level and envelope.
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

public class ElasticKitSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;

	@Override
	public void init() {
		// The group is registered here rather than when the class loads, so init must run before
		// play looks up samples.
		SampleManager.group("pgg", "audio/Elastic");
	}

	int lastIndex = 0;
	
	int count = 0;
	
	PolyLimit pl;
	
	Glide loopLen;
	
	Glide rate;
	
	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		UGen result = null;
		
		AudioContext ac = output.getContext();
		if(pl == null) {
			pl = new PolyLimit(ac, 2, 10);
			// Once ten voices are playing, a new voice replaces an old one instead of being
			// dropped.
			pl.setSteal(true);
			if(staticGain == null) staticGain = new Slider(ac, "", 0, 2, 1);
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(pl);
			output.addInput(main);
			
			loopLen = new Glide(ac, 0);
			
			rate = new Glide(ac, 1, 50);

		}
		int next = 4;
		// The step ranges from 20 to 119 calls between voices when the index stays the same.
		int step = (int) (decider.getStateFract(next++) * 100 + 20);
		if(count % step == 0 || thisIndex != lastIndex) {
			SamplePlayer sp = new SamplePlayer(ac, SampleManager.fromGroup("pgg", thisIndex));
			if(decider.getStateFract(next++) < 0.5f) {
				sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
			}
			final float len = (float)sp.getSample().getLength();
			Function f = new Function(loopLen) {

				@Override
				public float calculate() {
					// Loop start in milliseconds: loopLen 0 gives 0.6 × len + 0.2, and loopLen 1
					// gives 0.2.
					return 0.6f * len * (1 - x[0]) + 0.2f;
				}
				
			};
			// The base rate is 1, 2, 4 or 8, multiplied by the shared rate glide.
			final float baseRate = (float)Math.pow(2, (int)(decider.getStateFract(next++) * 4));
			Function f2 = new Function(rate) {

				@Override
				public float calculate() {
					return baseRate * x[0];
				}
				
			};
			sp.setRate(f2);
			sp.setLoopStart(f);
			sp.setInterpolationType(SamplePlayer.InterpolationType.CUBIC);
			// Uses the decider's random generator for a start offset from 0 to 299.
			sp.setPosition(decider.getRng().nextInt(300));
			Envelope e = new Envelope(ac, 0);
			float level = decider.getStateFract(next++);
			Gain g = new Gain(ac, 2, e);
			// 1% of voices use a slow 500 ms attack, others 5 ms; then a 100 ms hold and a
			// 200–5200 ms fade before the kill.
			if(decider.getStateFract(next++) < 0.01f) {
				e.addSegment(level, 500);
			}else {
				e.addSegment(level, 5);
			}
			e.addSegment(level, 100);
			e.addSegment(0, decider.getStateFract(next++) * decider.getStateFract(next++) * 5000 + 200, new KillTrigger(g));
			g.addInput(sp);
			loopLen.setValue(decider.getStateFract(next++));
			// Changes the glide that every live voice reads, not only this one.
			if(decider.getStateFract(next++) < 0.1f) {
				rate.setValue(decider.getStateFract(next++) * 3 + 0.1f);
			}
			pl.addInput(g);
		}
		count++;
		lastIndex = thisIndex;
		// Always null, since voices are added to the PolyLimit directly.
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
