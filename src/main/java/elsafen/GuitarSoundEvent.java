/*
 * Plays guitar samples from a group, starting a new voice when the index changes and fading out
 * the previous one. The first play call builds the bus: a 60-voice limiter, a band filter, then a
 * master gain whose level is a glide times the shared static slider. Every call retunes the master
 * level, granular rate and filter frequency from the decider. An index change at least two calls
 * after the last trigger adds a plain or granular voice with its own attack, hold and release
 * envelope.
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

public class GuitarSoundEvent implements DeciderSoundEvent {

	static {
		SampleManager.group("guit", "audio/Guitar", 50);
	}
	
	public static Slider staticGain;

	/**
	 * Starts at 0, so index 0 cannot trigger a sound until a different index has been seen.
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
	 * timeSince resets to 0 on a trigger and counts up before the test, so triggers come at most
	 * every second call.
	 */
	private int changeThresh = 1;
	
	private boolean verbose;

	@Override
	public void init() {
	}
	
	public GuitarSoundEvent() {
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
			bq.setQ(0.7f);
			pl = new PolyLimit(ac, 2, 60);
			bq.addInput(pl);
			master.addInput(bq);
		}
		// Works out to 0.4 times gain plus 0.2; gain 1 gives 0.6.
		gainGlide.setValue(0.5f * DSEControl.getGain(decider) * 0.8f + 0.2f);
		rateGlide.setValue((float)Math.pow(DSEControl.getBaseFreq(decider), 0.9f) + 0.2f);
		bqFreqGlide.setValue((float)Math.pow(DSEControl.getFilterFreq(decider), 0.6f) * 20000 + 130);
		//timing
		timeSince++;
		if(thisIndex != lastIndex && timeSince > changeThresh) {
			timeSince = 0;
			lastIndex = thisIndex;
			if(currentSoundEnv != null) {
				// The previous voice ramps to silence over 1000 ms and is then killed, overlapping
				// the new one.
				currentSoundEnv.addSegment(0, 1000, new KillTrigger(currentSound));
			}
			if(verbose) System.out.println("sound " + thisIndex);
			UGen sound = null;
			//regular or granular sample player
			Sample s = SampleManager.fromGroup("guit", thisIndex);
			SamplePlayer sp;
			// A true result gives a plain player. Otherwise a granular player shares rateGlide, so
			// later calls keep moving its rate.
			if(DSEControl.getProbA(decider, 0.9f)) {
				sp = new SamplePlayer(ac,s);
			} else {
				GranularSamplePlayer gsp = new GranularSamplePlayer(ac, s);
				gsp.getGrainSizeUGen().setValue(100f);
				gsp.getGrainIntervalUGen().setValue(30f);
				gsp.setRate(rateGlide);
				sp = gsp;
			}
			// Start offset in ms grows with the cube of duration; duration 0.5 gives 500 * 0.125 =
			// 62.5 ms.
			double startTime = 500 * Math.pow(DSEControl.getDuration(decider), 3); 
			sp.getPitchUGen().setValue(2);
			sp.setPosition(startTime);
			if(DSEControl.getProbB(decider, 0.1f)) {
				sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
				// The loop runs back and forth from 100 ms past the start to 200 ms plus A * 2000
				// ms past it.
				sp.getLoopStartUGen().setValue((float)startTime + 100f);
				sp.getLoopEndUGen().setValue((float)startTime + 200f + DSEControl.getParameterA(decider) * 2000);
			}
			sound = sp;
			float x = DSEControl.getGain(decider);
			// Gain 0 gives 0.2 and gain 1 gives 1.0; 0.5 gives 0.6.
			float gainVal = 0.2f + 0.8f * x;
			//create an envelope
			Envelope e = new Envelope(ac, 0);
			// Attack to gainVal over 200 * B ms, hold for 2000 ms, then release over 4000 * C^1.3
			// ms and kill the voice. C of 1 gives a 4000 ms release.
			e.addSegment(gainVal, 200 * DSEControl.getParameterB(decider));
			Gain g = new Gain(ac, 2, e);
			g.addInput(sound);
			e.addSegment(gainVal, 2000);
			e.addSegment(0, 4000*(float) Math.pow(DSEControl.getParameterC(decider),1.3f), new KillTrigger(g));
			pl.addInput(g);
			currentSoundEnv = e;
			currentSound = g;
			// Returns master only on calls that start a voice; all other calls return null.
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
		try (FileInputStream fis = new FileInputStream(new File("deciders/guitar_decider2"));
				ObjectInputStream ois = new ObjectInputStream(fis)) {
		    Decider d = (Decider) ois.readObject();					  
		    return d;
		} catch (Exception e) {
			e.printStackTrace();
		    return null;
		}
	}

}
