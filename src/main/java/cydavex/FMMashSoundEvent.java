/*
 * Plays frequency-modulated notes with a square-wave modulator into a shared voice limiter on
 * every second call, but only when the state index has changed. The first call builds the mixing
 * chain: a PolyLimit feeding a stereo Gain set by a static slider, attached to the output. Each
 * note reads two neighbouring entries of the pitches table from the shared index, stepping in the
 * direction of dir. Decider slots 0 to 5, in order, set the offset divisor, modulator divisor,
 * modulation depth, attack, decay and envelope shape.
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
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Function;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.WavePlayer;

public class FMMashSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;
	/**
	 * count numbers calls so only even ones can start a note; lastIndex holds the previous state
	 * index.
	 */
	int lastIndex, count;

	int[] pitches = {60, 61, 64, 67, 76, 77, 79, 81, 90, 92, 93, 100, 101, 104, 110, 111, 120, 140, 141, 142, 145};
	/**
	 * Taken modulo the table length, so 1000 picks entry 13; going below zero resets it to 1000.
	 */
	int index = 1000;
	
	boolean dir;
	
	PolyLimit pl;

	@Override
	public void init() {
	}

	@Override
	public UGen play(UGen output, int stateIndex, Decider decider) {
		
		UGen result = null;
		
		AudioContext ac = output.getContext();
		
		// Built once on the first call; staticGain is shared across instances.
		if(pl == null) {
			pl = new PolyLimit(ac, 2, 10);
			if (staticGain == null)
				staticGain = new Slider(ac, "", 0, 2, 1);
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(pl);
			output.addInput(main);
		}
		
		if(count % 2 == 0) {
			
			if(lastIndex != stateIndex) {
	
				// Slot 0 divides the offset note, e.g. 0.5 gives (int)32 + 1 = 33, so the offset
				// is a thirty-third of that note's frequency.
				int next = 0;
				
				// the multiplier is: how many times lower is the modulator
				int div = (int)(decider.getStateFract(next++) * 64) + 1;
				
				// carrier
				float carrierPitch = Pitch.mtof(pitches[index % pitches.length]);
				
				// Stepping between reads makes carrier and offset neighbouring entries; the reset
				// keeps the modulo index non-negative.
				index += dir? 1 : -1;
				if(index < 0)
					index = 1000;
				
				// extra carrier pitch, to put offset the modulator
				// players choice of notes determine this
				float offsetPitch = Pitch.mtof(pitches[index % pitches.length]) / div;
				
				index += dir? 1 : -1;
				if(index < 0)
					index = 1000;
				
				// div is reused: slot 1 now sets the modulator as carrierPitch divided by 1 up to
				// 64 or more.
				div = (int)(decider.getStateFract(next++) * 64) + 1;
				
				// modulator
				WavePlayer modulator = new WavePlayer(ac, carrierPitch / div, Buffer.SQUARE);
				
				// modulator play stream
				float mod = decider.getStateFract(next++);
				Function modFreq = new Function(modulator) {

					@Override
					public float calculate() {
						
						// Carrier frequency per sample: offsetPitch + 1000 Hz plus the modulator
						// signal scaled by 1000 times slot 2.
						return (x[0] * 1000 * mod) + offsetPitch + 1000;
					}
				};
				
				WavePlayer carrier = new WavePlayer(ac, modFreq, Buffer.SINE);
				
				
				// Starts silent so the attack below shapes the onset.
				Envelope env = new Envelope(ac, 0);
				Gain noteGain = new Gain(ac, 1, env);
				noteGain.addInput(carrier);
				pl.addInput(noteGain);
				
				float attack = decider.getStateFract(next++);
				// Slot 3 sets the rise to 0.01, e.g. 0.2 gives 200 ms.
				env.addSegment(0.01f, 1000 * attack);
				
				float decay = decider.getStateFract(next++);
					
				// Slot 5 chooses a single fade over decay * 5000 ms, or a move to 0.01 then a 500
				// ms fade; KillTrigger removes noteGain afterwards.
				if(decider.getStateFract(next++) < 0.5f) {
					env.addSegment(0, 5000 * decay, new KillTrigger(noteGain));
				}
				else {
					env.addSegment(0.01f, 5000 * decay);
					env.addSegment(0, 500, new KillTrigger(noteGain));
				}
			
			
			}
			
			lastIndex = stateIndex;
			
			// Frequent jumps: 10% chance to reset the index and 50% to flip direction, so the walk
			// often turns.
			if(Math.random() < 0.1f)
				index = 1000;
			
			if(Math.random() < 0.5f)
				dir = !dir;
		}
	
		count++;

		// Output flows only through the chain built on the first call.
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
