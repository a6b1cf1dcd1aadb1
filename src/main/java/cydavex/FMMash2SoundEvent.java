/*
 * Plays frequency-modulated sine notes into a shared voice limiter on every second call, when the
 * state index has changed or by a 10% chance. The first call builds the mixing chain once: a
 * PolyLimit feeding a stereo Gain set by a static slider, attached to the supplied output. Each
 * note takes two neighbouring entries from the pitches table, walking from the shared index in the
 * direction of dir. Decider fractions, read in a fixed slot order, set the carrier multiple,
 * modulator ratio, modulation depth, decay and envelope shape.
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

public class FMMash2SoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;
	/**
	 * lastIndex holds the previous call's state index; count numbers calls so only even ones can
	 * start a note.
	 */
	int lastIndex, count;

	int[] pitches = {60, 61, 64, 67, 76, 77, 79, 81, 90, 92, 93, 100, 101, 104, 110, 111, 120, 140, 141, 142, 145};
	/**
	 * Used modulo the table length, so 1000 % 21 = 13 picks MIDI 104; falling below zero resets it
	 * to 1000.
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
		
		// Built lazily, so pl must stay null until the first call; staticGain is shared by all
		// instances and made only if none exists.
		if(pl == null) {
			pl = new PolyLimit(ac, 2, 10);
			if (staticGain == null)
				staticGain = new Slider(ac, "", 0, 2, 1);
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(pl);
			output.addInput(main);
		}
		
		if(count % 2 == 0) {
			
			if(lastIndex != stateIndex || Math.random() < 0.1f) {
	
				// next counts slots read for this note; slot 0 sets the carrier multiple, e.g. 0.5
				// gives (int)2 + 1 = 3 times the table pitch.
				int next = 0;
				
				// the multiplier is: how many times higher is the carrier
				int div = (int)(decider.getStateFract(next++) * 4) + 1;
				
				// carrier
				float carrierPitch = Pitch.mtof(pitches[index % pitches.length]) * div;
				
				// Stepping after the carrier read makes the offset the neighbouring entry; the
				// reset keeps the modulo away from negative indices.
				index += dir? 1 : -1;
				if(index < 0)
					index = 1000;
				
				// extra carrier pitch, to put offset the modulator
				// players choice of notes determine this
				float offsetPitch = Pitch.mtof(pitches[index % pitches.length]);
				
				index += dir? 1 : -1;
				if(index < 0)
					index = 1000;
				
				// Slot 1 divides the carrier for the modulator frequency, e.g. 0.25 gives (int)8 +
				// 1 = 9.
				div = (int)(decider.getStateFract(next++) * 32) + 1;
				
				// modulator
				WavePlayer modulator = new WavePlayer(ac, carrierPitch / div, Buffer.SINE);
				
				// modulator play stream
				float mod = decider.getStateFract(next++);
				Function modFreq = new Function(modulator) {
	
					@Override
					public float calculate() {
						
						// Per sample, the carrier frequency is offsetPitch + 1000 Hz plus the
						// modulator signal scaled by 1000 times slot 2's depth.
						return (x[0] * 1000 * mod) + offsetPitch + 1000;
					}
				};
				
				WavePlayer carrier = new WavePlayer(ac, modFreq, Buffer.SINE);
				
				
				Envelope env = new Envelope(ac, 0.05f);
				Gain noteGain = new Gain(ac, 1, env);
				noteGain.addInput(carrier);
				pl.addInput(noteGain);
				
				env.addSegment(0.005f, 100);
				
				float decay = decider.getStateFract(next++);
					
				// Slot 4 picks the shape: below 0.5 fades out over decay * 5000 ms, otherwise
				// moves to 0.05 over that time then fades in 500 ms; the KillTrigger removes
				// noteGain at the end.
				if(decider.getStateFract(next++) < 0.5f) {
					env.addSegment(0, 5000 * decay, new KillTrigger(noteGain));
				}
				else {
					env.addSegment(0.05f, 5000 * decay);
					env.addSegment(0, 500, new KillTrigger(noteGain));
				}
			
			
			}
			
			lastIndex = stateIndex;
			
			// Rare jumps: 1% chance to reset the index and 1% to reverse the walk.
			if(Math.random() < 0.01f)
				index = 1000;
			
			if(Math.random() < 0.01f)
				dir = !dir;
		}
	
		count++;

		// Sound reaches output only through the chain attached on the first call.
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
