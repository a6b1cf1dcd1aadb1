/*
 * Plays short looping viola notes into a shared gain and one-pole filter stage built on the first
 * play call. A call counter gates the work: every 16th call refreshes gain, cutoff and ring-mod
 * depth from the decider, and on those calls a note starts if the index changed. Each note is
 * mixed with a 600 Hz sine ring modulator and removes itself when its envelope ends.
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
import net.beadsproject.beads.data.Sample;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.events.KillTrigger;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Function;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.Mult;
import net.beadsproject.beads.ugens.OnePoleFilter;
import net.beadsproject.beads.ugens.SamplePlayer;
import net.beadsproject.beads.ugens.WavePlayer;

/**
 * Simple sound generation example.
 * 
 */
public class StringResSoundEvent implements DeciderSoundEvent {
	
	public static Slider staticGain;
	
	static {
		SampleManager.sample("string", "audio/Viola/viola.aif");
	}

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
			// The note bus level is the decider-driven glide times the shared slider, so either
			// one can silence it.
			gain = new Gain(ac, 2, new Mult(ac, gainVal, staticGain));
			filtFreq = new Glide(ac, 0f, 200f);
			opf = new OnePoleFilter(ac, filtFreq);
			opf.addInput(gain);
			output.addInput(opf);
			sound = gain;
			ringMod = new WavePlayer(ac, 600f, Buffer.SINE);
			ringModAmount = new Glide(ac, 0.5f, 200f);
		}
		
		if(count % 16 == 0) {
			gainVal.setValue((DSEControl.getGain(decider) * 0.6f) + 0.4f);
			filtFreq.setValue(DSEControl.getFilterFreq(decider) * 14000f + 500f);
			ringModAmount.setValue((float) Math.pow(DSEControl.getParameterA(decider), 1.1f));
		}
		if(count % 16 == 0 && last != thisIndex) {
			Sample s = SampleManager.sample("string");
			if(s == null) {
				System.out.println("problem: string sound not loaded");
			}
			if(s != null) {
				SamplePlayer wp = new SamplePlayer(ac, s);
				wp.setPosition(300d);
				wp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
				wp.getLoopStartUGen().setValue(600f);
				wp.getLoopEndUGen().setValue(1000f);
				// Pitches the sample relative to 440 Hz; index 12 maps to note 36, about 65.4 Hz,
				// for a rate near 0.149.
				wp.getRateUGen().setValue(freq(thisIndex, scale1) / 440f);
				Envelope e = new Envelope(ac, 4f);
				Gain g = new Gain(ac, 2, e);
				// Holds at 4 for 1 second, then fades to 0 over 3 seconds and kills the note's
				// gain so it leaves the bus.
				e.addSegment(4f, 1000f);
				e.addSegment(0f, 3000f, 2f, new KillTrigger(g));
				Function m = new Function(wp, ringMod, ringModAmount) {
					public float calculate() {
						// Blends dry and ring-modulated sound by depth x[2]: at 0 the sample
						// passes unchanged, and at 1 it is scaled by (sine + 1) / 2, between 0 and
						// full.
						float result = x[0] * ((x[1] * 0.5f - 0.5f) * x[2] + 1f);
						return result;
					}
				};
				g.addInput(m);
				gain.addInput(g);
			}
		}
		count++;
		last = thisIndex;
		// Non-null only on the call that built the chain.
		return sound;
		
	}
	
	private int count = 0;
	private int last = -1;
	private float freq(int index, int[] scale) {
		// Takes the index modulo 48, adds 24, then snaps the note into the scale {0,3,5,7,10}
		// before converting it to Hz.
		int note = (index % 48) + 24;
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
