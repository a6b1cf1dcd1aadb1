/*
 * Builds the shared mixing chain, a ten-input PolyLimit into a stereo Gain set by a static slider,
 * on the first call. After that it only counts calls and records the state index, starting no
 * voices.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.PolyLimit;

public class GenericPitchSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;
	int lastIndex, count;

	PolyLimit pl;

	@Override
	public void init() {
	}

	@Override
	public UGen play(UGen output, int stateIndex, Decider decider) {
		
		UGen result = null;
		
		AudioContext ac = output.getContext();
		
		// Lazily built once; staticGain is created only if no instance has made it.
		if(pl == null) {
			pl = new PolyLimit(ac, 2, 10);
			if (staticGain == null)
				staticGain = new Slider(ac, "", 0, 2, 1);
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(pl);
			output.addInput(main);
		}

		count++;

		lastIndex = stateIndex;
		
		// Always null; nothing is added to pl.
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
