/*
 * Starts a drum sample voice, chosen by state index from a registered group, whenever the state
 * changes or a decider-set call period comes round. Every voice's loop start and playback rate are
 * Functions of two Glides shared by all voices, so later changes move every live voice. The first
 * call builds the ten-input PolyLimit, with stealing on, feeding a stereo Gain set by a static
 * slider. Decider slots are read from 3 upward in a fixed order.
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

public class KorgKitSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;
	int lastIndex, count;
	
	PolyLimit pl;
	/**
	 * Shared across voices; each new voice's Functions wrap these same objects.
	 */
	Glide loopLen, rate;

	@Override
	public void init() {
		// Must run before play, which picks group entries by state index.
		SampleManager.group("krrg", "/Users/user/Music/Audio/Samples/Drum Machines/Korg Rhythm 55");
	}

	@Override
	public UGen play(UGen output, int stateIndex, Decider decider) {
		
		UGen result = null;
		
		AudioContext ac = output.getContext();
		
		if(pl == null) {
			pl = new PolyLimit(ac, 2, 10);
			pl.setSteal(true);
			if (staticGain == null)
				staticGain = new Slider(ac, "", 0, 2, 1);
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(pl);
			output.addInput(main);
			loopLen = new Glide(ac, 0);
			rate = new Glide(ac, 1, 50);
		}

		int next = 3;
		// Slot 3 sets the period, e.g. 0.5 gives 70, so a voice starts every 70th call or at once
		// on a state change.
		int step = (int)(decider.getStateFract(next++) * 100 + 20);
		if((count % step == 0) || stateIndex != lastIndex) {
			
			SamplePlayer sp = new SamplePlayer(ac, SampleManager.fromGroup("krrg", stateIndex));
			if(decider.getStateFract(next++) < 0.50f) {
				sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
			}
			
			final float len = (float)sp.getSample().getLength();
			
			Function loopEnd = new Function(loopLen) {

				@Override
				public float calculate() {
					
					// Loop start is len * 0.6 * (1 - loopLen) + 0.4: loopLen 0 puts it at 60% of
					// the length, 1 near the start.
					return (len * 0.6f) * (1.0f - x[0]) + 0.4f;
				}
				
			};
			
			// Base rate 1, 2 or 4, since the truncated product is 0 to 2.
			final float baseRate = (float)Math.pow(2, (int)(decider.getStateFract(next++) * 3));
			Function rateFn = new Function(rate) {

				@Override
				public float calculate() {
					return baseRate * x[0];
				}
				
			};
			
			sp.setRate(rateFn);
			sp.setLoopStart(loopEnd);
			
			sp.setInterpolationType(SamplePlayer.InterpolationType.CUBIC);
			
			// Starts at a random position 0 to 299.
			sp.setPosition(decider.getRng().nextInt(300));
			
			Envelope env = new Envelope(ac, 0);
			float level = decider.getStateFract(next++);
			Gain noteGain = new Gain(ac, 2, env);
			
			// Under 1% chance of a 500 ms attack, else 5 ms; then hold 100 ms and fade over 200 to
			// 5200 ms before the KillTrigger removes noteGain.
			if(decider.getStateFract(next++) < 0.01f) {
				env.addSegment(level, 500);
			}
			else {
				env.addSegment(level, 5);
			}
			env.addSegment(level, 100);
			env.addSegment(0, decider.getStateFract(next++) * decider.getStateFract(next++) * 5000 + 200, new KillTrigger(noteGain));

			
			noteGain.addInput(sp);
						
			// Set after the Function is built, so it also shifts loops of voices already playing.
			loopLen.setValue(decider.getStateFract(next++));
					
			// 10% chance to set the shared rate between -0.5 and 1.5; negative values play
			// backwards.
			if(decider.getStateFract(next++) < 0.1f) {
				rate.setValue(decider.getStateFract(next++) * 2 - 0.5f);
			}
			
			pl.addInput(noteGain);
		}
		
		count++;
		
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
