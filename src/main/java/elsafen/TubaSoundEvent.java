/*
 * Plays one tuba sample at a time, chosen by index, through a 20-voice PolyLimit, a band filter
 * and a master gain. The first play call builds that chain, and every call then retunes the gain,
 * granular rate and cutoff glides. When the index changes, the previous sound fades out over 500
 * ms and a new one starts; its envelope and gain are kept so the next change can cut it short.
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
import net.beadsproject.beads.data.Sample;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.events.KillTrigger;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.BiquadFilter;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.GranularSamplePlayer;
import net.beadsproject.beads.ugens.Mult;
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.SamplePlayer;

/**
 * Simple sound generation example.
 */
public class TubaSoundEvent implements DeciderSoundEvent {

	static {
		SampleManager.group("tuba", "audio/Tuba", 50);
	}

	public static Slider staticGain;

	private Glide gainGlide = null;
	private Glide rateGlide = null;
	private Glide bqFreqGlide = null;
	private BiquadFilter bq;
	private Envelope currentSoundEnv;
	private Gain currentSound;
	private Gain master;
	private PolyLimit pl;

	/**
	 * Starts at 0, so index 0 on the first calls starts no sound until the index changes.
	 */
	private int lastIndex;
	private int timeSince; // time since the 'event'
	private int changeThresh = 0;
	private boolean verbose;

	/*
	 * (non-Javadoc)
	 * 
	 * @see decider.play.DeciderSoundEvent#init()
	 */
	@Override
	public void init() {
	}

	public TubaSoundEvent() {
		this.timeSince = 0;
		this.verbose = false;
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
		if (gainGlide == null) {
			if (staticGain == null) {
				staticGain = new Slider(ac, "", 0f, 2f, 1.0f);
			}
			gainGlide = new Glide(ac, 0.0f, 500);
			master = new Gain(ac, 2, new Mult(ac, gainGlide, staticGain));
			output.addInput(master);
			rateGlide = new Glide(ac, 0.0f, 500);

			bq = new BiquadFilter(ac, 2);
			bqFreqGlide = new Glide(ac, 0.0f, 500);
			bq.setFrequency(bqFreqGlide);
			bq.setQ(1.8f);
			pl = new PolyLimit(ac, 2, 20);
			bq.addInput(pl);
			master.addInput(bq);
		}

		// Simplifies to 0.4 * gain + 0.2, so a gain of 1 gives 0.6 before the slider.
		gainGlide.setValue(0.5f * DSEControl.getGain(decider) * 0.8f + 0.2f);
		rateGlide
				.setValue((float) Math.pow(DSEControl.getBaseFreq(decider), 0.9f) + 0.2f);
		// A filter value of 1 puts the band at 10100 Hz, and 0 puts it at 100 Hz.
		bqFreqGlide.setValue((float) Math.pow(
				DSEControl.getFilterFreq(decider), 0.6f) * 10000.0f + 100.0f);

		this.timeSince++;

		if (thisIndex != lastIndex && this.timeSince > this.changeThresh) {

			// This is how we manage decaying and stopping...
			this.timeSince = 0;
			this.lastIndex = thisIndex;
			if (currentSoundEnv != null) {
				// Clearing drops the old sound's remaining segments, so the 500 ms fade starts now
				// and ends by killing it.
				currentSoundEnv.clear();
				currentSoundEnv.addSegment(0.0f, 500.0f,
						new KillTrigger(currentSound));
			}

			// This is how we start a new sound.

				if (verbose) {
					System.out.println("sound " + thisIndex);
				}

				UGen sound = null;
				
				// now we get a sound from a group what are attached to this index
				Sample s = SampleManager.fromGroup("tuba", thisIndex);
				
				// do we want to do just a playback or a granular one?
				SamplePlayer sp;
				// Plain playback when getProbA returns true; otherwise 60 ms grains every 40 ms
				// follow the shared rate glide.
				if (DSEControl.getProbA(decider, 0.99f)) {
					sp = new SamplePlayer(ac, s);
				}
				else {
					GranularSamplePlayer gsp = new GranularSamplePlayer(ac, s);
					gsp.getGrainSizeUGen().setValue(60.0f); // milliseconds
					gsp.getGrainIntervalUGen().setValue(40.0f);
					gsp.setRate(rateGlide);
					sp = gsp;
				}
				
				// and now we control the actual playback
				double offset = 500.0 * Math.pow(DSEControl.getDuration(decider),3.0);
				// The index modulo 5, halved, plus 0.5 gives pitches from 0.5 to 2.5; index 8
				// gives 0.5 + 1.5 = 2.
				sp.getPitchUGen().setValue(0.5f + (thisIndex % 5 / 2f));
				sp.setPosition(offset);

				if (DSEControl.getProbB(decider, 0.5f)) {
					sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
					sp.getLoopStartUGen().setValue((float) offset + 100f);
					// The loop runs from 100 ms past the offset to 200 ms plus 1000 times
					// parameter A past it.
					sp.getLoopEndUGen().setValue(
							(float) offset
									+ 200.0f
									+ 1000.0f
									* DSEControl.getParameterA(decider));
				}

				sound = sp;

				
				// and finally we fade in/out this sound
				float gainVal = 1.0f * (float) Math.pow(DSEControl.getParameterB(decider), 0.5);
				Envelope e = new Envelope(ac, 0.0f);
				
				// Rises from 0 to the square root of parameter B over 100 ms plus 2000 times C,
				// holds for 2 seconds, then fades over D^1.3 * 4000 ms and kills the gain.
				e.addSegment(
						gainVal,
						2000.0f * DSEControl.getParameterC(decider) + 100.0f);
				
				Gain g = new Gain(ac, 2, e);
				g.addInput(sound);
				e.addSegment(gainVal, 2000.0f);
				e.addSegment(0.0f,
						(float) Math.pow(DSEControl.getParameterD(decider), 1.3f) * 4000.0f, new KillTrigger(
								g));
				pl.addInput(g);
				
				this.currentSoundEnv = e;
				this.currentSound = g;
				// Returns the master stage whenever a new sound starts; calls that start none
				// return null.
				return this.master;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see decider.play.DeciderSoundEvent#destroy()
	 */
	@Override
	public void destroy() {
		if(master != null) {
			master.kill();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see decider.play.DeciderSoundEvent#getPreferredDecider()
	 */
	@Override
	public Decider getPreferredDecider() {
		try (FileInputStream fis = new FileInputStream(new File("deciders/guitar_decider2"));
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			Decider d = (Decider) ois.readObject();
			return d;
		} catch (Exception e) {
			// Any open or read failure is printed, and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

}
