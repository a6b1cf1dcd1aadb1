/*
 * Plays synthesized square-wave notes into a shared gain and one-pole filter stage that the first
 * play call builds. Control glides refresh from the decider every 4th call, and every 64th call
 * starts a note when the index has changed. Each note is ring modulated by a 1000 Hz saw and
 * removes itself when its envelope finishes.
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
import net.beadsproject.beads.data.Buffer;
import net.beadsproject.beads.data.Pitch;
import net.beadsproject.beads.events.KillTrigger;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Function;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.Mult;
import net.beadsproject.beads.ugens.OnePoleFilter;
import net.beadsproject.beads.ugens.WavePlayer;

/**
 * Simple sound generation example.
 * 
 */
public class SynthSoundEvent implements DeciderSoundEvent {
	
	public static Slider staticGain;

	private Glide gainVal;
	private Glide filtFreq;
	private Gain gain;
	private WavePlayer ringMod;
	private OnePoleFilter opf;
	private Glide ringModAmount;
	
	/* (non-Javadoc)
	 * @see decider.play.DeciderSoundEvent#init()
	 */
	@Override
	public void init() {
		
	}
	
	/**
	 * Index from the previous play call; -1 lets the first call start a note.
	 */
	private int last = -1;
	private int count = 0;
	private Gain lastGain;
	private Envelope lastEnvelope;

	/* (non-Javadoc)
	 * @see decider.play.DeciderSoundEvent#play(net.beadsproject.beads.core.UGen, int, decider.core.Decider)
	 */
	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		AudioContext ac = output.getContext();
		next = 0;
		UGen sound = null;
		if(gain == null) {
			if(staticGain == null) {
				staticGain = new Slider(ac, "", 0f, 2f, 1.0f);
			}
			gainVal = new Glide(ac, 0f, 500f);
			gain = new Gain(ac, 2, new Mult(ac, gainVal, staticGain));
			filtFreq = new Glide(ac, 0f, 200f);
			opf = new OnePoleFilter(ac, filtFreq);
			opf.addInput(gain);
			output.addInput(opf);
			sound = gain;
			ringMod = new WavePlayer(ac, 1000f, Buffer.SAW);
			ringModAmount = new Glide(ac, 0.5f, 200f);
		}
		
		// Control updates run on calls 0, 4, 8 and so on, whatever the index.
		if(count % 4 == 0) {
			gainVal.setValue((DSEControl.getGain(decider) * 0.6f) + 0.4f);
			filtFreq.setValue(DSEControl.getFilterFreq(decider) * 10000f + 500f);
			ringModAmount.setValue((float) Math.pow(DSEControl.getParameterA(decider), 1.1f));
		}
		// Notes start at most once per 64 calls, and only when the index differs from the previous
		// call's.
		if(count % 64 == 0 && last != thisIndex) {
			float frq = freq(thisIndex, scale1);
			WavePlayer wp = new WavePlayer(ac, frq, Buffer.SQUARE);
			Envelope e = new Envelope(ac, 0.1f);
			Gain g = new Gain(ac, 2, e);
			// Starts at 0.1, falls to 0.02 over 1 second, then to 0 over 2 seconds, after which
			// the KillTrigger removes the note's gain.
			e.addSegment(0.02f, 1000f);
			e.addSegment(0f, 2000f, 2f, new KillTrigger(g));
			Function m = new Function(wp, ringMod, ringModAmount) {
				public float calculate() {
					// A depth x[2] of 0 leaves the square wave dry; at 1 it is scaled by (saw + 1)
					// / 2.
					float result = x[0] * ((x[1] * 0.5f - 0.5f) * x[2] + 1f);
					return result;
				}
			};
			g.addInput(m);
			gain.addInput(g);
		}
		count++;
		last = thisIndex;
		return sound;
		
	}
	
	
	private float freq(int index, int[] scale) {
		// Keeps notes between 24 and 95 for non-negative indexes; index 12 gives note 36, already
		// in the scale, about 65.4 Hz.
		int note = (index % 72) + 24;
		note = Pitch.forceToScale(note, scale);
		return Pitch.mtof(note);
	}
	
	private int scale1[] = new int[] { 0, 3, 5, 7, 10 };

	/* (non-Javadoc)
	 * @see decider.play.DeciderSoundEvent#destroy()
	 */
	@Override
	public void destroy() {
		if(opf != null) {
			opf.kill();
		}
	}

	/* (non-Javadoc)
	 * @see decider.play.DeciderSoundEvent#getPreferredDecider()
	 */
	@Override
	public Decider getPreferredDecider() {
		try (FileInputStream fis = new FileInputStream(new File("deciders/string_res_decider"));
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			Decider d = (Decider) ois.readObject();
			return d;
		} catch (Exception e) {
			// Any open or read failure is printed, and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

	private int next;

}
