/*
 * Plays drum hits from a sample group, starting a new voice when the index changes and quickly
 * cutting the previous one. The first play call builds the bus: a six-voice limiter, a band
 * filter, then a master gain whose level is a glide times the shared static slider. Every call
 * retunes the master level, granular rate and filter frequency from the decider. An index change
 * at least five calls after the last trigger adds a plain or granular voice. That voice starts at
 * the sample's analysed start time when known, may loop, and sits under a hold-then-release
 * envelope.
 */
package elsafen;

import decider.core.Decider;
import decider.play.DSEControl;
import decider.play.DeciderSoundEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import net.beadsproject.beads.analysis.FeatureManager;
import net.beadsproject.beads.analysis.FeatureSet;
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
 * JazzDrumSoundEvent an example sound event for playing drum hits.
 * 
 */
public class JazzDrumSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;

	static {
		SampleManager.group("drums", "audio/Jazz Drums");
	}
	
	/**
	 * Starts at 0, so index 0 cannot trigger until another index has been seen.
	 */
	private int lastIndex;
	private Envelope currentSoundEnv;
	private Gain currentSound, master;
	private PolyLimit pl;
	private Glide gainGlide = null;
	private Glide rateGlide = null;
	private Glide bqFreqGlide = null;
	private BiquadFilter bq;
	private int timeSince;
	/**
	 * timeSince resets to 0 on each trigger and is raised before the test, so a new hit needs at
	 * least five calls.
	 */
	private int changeThresh = 4;
	private boolean verbose;

	@Override
	public void init() {
	}
	
	public JazzDrumSoundEvent() {
		timeSince = 0;
		verbose = false;
	}

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		AudioContext ac = output.getContext();
		if(gainGlide == null) {
			if(staticGain == null) {
				staticGain = new Slider(ac, "", 0, 2, 1);
			}
			gainGlide = new Glide(ac, 0, 500);
			master = new Gain(ac, 2, new Mult(ac, gainGlide, staticGain));
			output.addInput(master);
			rateGlide = new Glide(ac, 0, 500);
			bq = new BiquadFilter(ac, 2);
			bqFreqGlide = new Glide(ac, 0, 500);
			bq.setFrequency(bqFreqGlide);
			bq.setQ(1.05f);
			pl = new PolyLimit(ac, 2, 6);
			bq.addInput(pl);
			master.addInput(bq);
		}
		// Gain 0 gives 0.2 and gain 1 gives 0.8.
		gainGlide.setValue(0.2f + DSEControl.getGain(decider) * 0.6f);
		rateGlide.setValue((float)Math.pow(DSEControl.getBaseFreq(decider), 0.9f) + 0.2f);
		// The filter centre starts at 1000 Hz; a filter value of 1 gives 21 000 Hz.
		bqFreqGlide.setValue((float)Math.pow(DSEControl.getFilterFreq(decider), 1.2f) * 20000 + 1000);
		//timing
		timeSince++;
		if(thisIndex != lastIndex && timeSince > changeThresh) {
			timeSince = 0;
			lastIndex = thisIndex;
			if(currentSoundEnv != null) {
				// Clearing drops the old voice's pending hold and release, so it reaches zero
				// within 200 ms and is then killed.
				currentSoundEnv.clear();
				currentSoundEnv.addSegment(0, 200, new KillTrigger(currentSound));
			}
			if(verbose) System.out.println("sound " + thisIndex);
			UGen sound = null;
			//regular or granular sample player
			Sample s = SampleManager.fromGroup("drums", thisIndex);
			SamplePlayer sp;
			if(DSEControl.getProbA(decider, 0.8f)) {
				sp = new SamplePlayer(ac,s);
			} else {
				GranularSamplePlayer gsp = new GranularSamplePlayer(ac, s);
				gsp.getGrainSizeUGen().setValue(100f);
				// Parameter A of 0.5 gives a 30 ms grain interval.
				gsp.getGrainIntervalUGen().setValue(20f + DSEControl.getParameterA(decider) * 20.0f);
				gsp.setRate(rateGlide);
				sp = gsp;
			}
			// Uses feature data only if it is already loaded; without it, or without a StartTime
			// entry, playback starts at 0.
			FeatureSet features = FeatureManager.featuresForSampleIfLoaded(s);
			double startTime = 0;
			if(features != null && features.contains("StartTime")) {
				startTime = (Double) features.getGlobal("StartTime");
			}
			sp.setPosition(startTime);
			if(DSEControl.getProbB(decider, 0.2f)) {
				sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
				sp.getLoopStartUGen().setValue((float)startTime + 200f);
				float loopEnd = (float)startTime + 300f + DSEControl.getParameterB(decider) * 1200;
				// If the loop end would pass the sample end, it is clamped there and the loop
				// start moves back to startTime. For example, length 800, start 0 and B 0.5 give
				// 900, which becomes a loop from 0 to 800.
				if(loopEnd > sp.getSample().getLength()) {
					loopEnd = (float)sp.getSample().getLength();
					sp.getLoopStartUGen().setValue((float)startTime);
				}
				sp.getLoopEndUGen().setValue(loopEnd);
			}
			sound = sp;
			float gainVal = 1.0f * (float)(Math.pow(DSEControl.getParameterC(decider), 1.0f));
		    //create an envelope
		    Envelope e = new Envelope(ac,gainVal);
		    Gain g = new Gain(ac, 2, e);
		    e.addSegment(gainVal, 5000);
		    e.addSegment(0, 5000, new KillTrigger(g));
		    g.addInput(sound);
		    pl.addInput(g);
			currentSoundEnv = e;
			currentSound = g;
			// Returns master only on calls that start a hit; other calls return null.
			return master;
		}
		return null;
	}

	@Override
	public void destroy() {
		if(master != null) {
			master.kill();
		}
	}

	@Override
	public Decider getPreferredDecider() {
		// Loads a serialized decider from a relative path; any failure prints the trace and
		// returns null.
		try (FileInputStream fis = new FileInputStream(new File("deciders/jazzdrum_decider2"));
				ObjectInputStream ois = new ObjectInputStream(fis)) {
		    Decider d = (Decider) ois.readObject();					  
		    return d;
		} catch (Exception e) {
			e.printStackTrace();
		    return null;
		}
	}

}
