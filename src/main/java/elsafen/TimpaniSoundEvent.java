/*
 * Plays randomly chosen timpani samples, each in its own gain, through a 10-voice PolyLimit and a
 * master gain set by the shared slider. The first play call builds the chain, and a new hit is
 * tried every 4th call when the index differs from the previous one.
 */
package elsafen;

import decider.core.Decider;
import decider.play.DSEControl;
import decider.play.DeciderSoundEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.SamplePlayer;

/**
 * Plays random timpani samples through a polyphony limiter.
 * 
 */
public class TimpaniSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;

	int time = 0; // never reset for this one.
	int last = -1;
	PolyLimit pl;
	Gain g;

	static {
		SampleManager.group("timp", "audio/Timpani");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see decider.play.DeciderSoundEvent#init()
	 */
	@Override
	public void init() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see decider.play.DeciderSoundEvent#play(net.beadsproject.beads.core.UGen,
	 * int, decider.core.Decider)
	 */
	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		AudioContext ac = output.getContext();
		if (pl == null) { // init synths.
			if (staticGain == null) {
				staticGain = new Slider(ac, "", 0f, 2f, 1.0f);
			}
			pl = new PolyLimit(ac, 2, 10);
			g = new Gain(ac, 2, staticGain);
			g.addInput(pl);
			output.addInput(g);
			
		}
		
		if (time % 4 == 0 && last != thisIndex) {
			// The decider's random generator picks the sample from the "timp" group.
			SamplePlayer s = new SamplePlayer(ac, SampleManager.fromGroup("timp", decider.getRng().nextInt(1000)));
			// This local gain shadows the field g, so the master stage is untouched; each hit
			// plays at half the decider gain.
			Gain g = new Gain(ac, 2, 0.5f * DSEControl.getGain(decider));

			// change pitch dependent on index
			if (thisIndex % 20 < 5) {
				// Remainders 0-4 play an octave down, 14-15 at triple rate, 16-19 an octave up,
				// and 5-13 at normal rate; index 37 plays at 2.
				s.getRateUGen().setValue(0.5f);
			}
			else if (thisIndex % 20 > 15) {
				s.getRateUGen().setValue(2f);
			}
			else if (thisIndex % 20 > 13) {
				s.getRateUGen().setValue(3f);
			}
			g.addInput(s);
			
			// When the player finishes, it kills its gain so the voice leaves the limiter.
			s.setKillListener(g);
			
			pl.addInput(g);
		}
		last = thisIndex;
		
		// Only the first call returns the limiter, and time keeps counting after that.
		if (time++ == 0) {
			return pl;
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see decider.play.DeciderSoundEvent#destroy()
	 */
	@Override
	public void destroy() {
		if (g != null) {
			g.kill();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see decider.play.DeciderSoundEvent#getPreferredDecider()
	 */
	@Override
	public Decider getPreferredDecider() {
		try (FileInputStream fis = new FileInputStream(new File("deciders/timpani_decider"));
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			Decider d = (Decider) ois.readObject();
			return d;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
