/*
 * Registers a sample under "irish_rally" from the user's home directory when the class loads. None
 * of the event methods produce sound: play and getPreferredDecider both return null, and init and
 * destroy do nothing.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.gui.Slider;

public class CarSmashSoundEvent implements DeciderSoundEvent {

	static {
		SampleManager.sample("irish_rally", System.getProperty("user.home") + "/Music/Audio/Samples/F1/irish_rally.wav");
	}
	
	public static Slider staticGain;
	
	@Override
	public void init() {
		
	}

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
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
