/*
 * Plays samples from the "bc" group as one voice steered by a decider. The first play builds a
 * lasting chain on the output: a polyphony limiter, then a resonant filter, then a master gain.
 * Every call updates the gain, rate and filter glides from the decider. When the index has changed
 * and enough calls have passed, the current voice fades out and a new sample player starts at the
 * sample's analysed start time. That player may be plain or granular, and looping or not. play
 * returns the master gain only on calls that start a voice, and null otherwise.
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

public class BassClarinetSoundEvent implements DeciderSoundEvent{

	static{
		SampleManager.group("bc", "audio/highattack");
	}
	
	@Override
	public void init() {
	}

	private Glide gainGlide = null;
	private Glide rateGlide = null;
	private Glide bqFreqGlide = null;
	
	private Envelope currentSoundEnv;
	private Gain currentSound;
	private Gain master;
	private BiquadFilter bq;
	private PolyLimit pl;
	private int timeSince, lastIndex;
	
	/**
	 * Number of play calls that must pass before a new index may switch sounds; since timeSince is
	 * incremented before the test, a value of 4 means the fifth call after a switch is the
	 * earliest that can switch again.
	 */
	private int changeThresh = 4;
	
	private boolean verbose;
	
	public BassClarinetSoundEvent(){
		timeSince = 0;
		verbose = false;
	}
	
	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		AudioContext ac = output.getContext();
		if(gainGlide == null){
			gainGlide = new Glide(ac, 0, 500);
			
			//init static slider if null
			if(BassClarinetSoundEvent.staticGain == null)
				BassClarinetSoundEvent.staticGain = 
					new Slider(ac, "", 0, 2, 1.0f);
			
			// The master level is the glide multiplied by the static slider, so one slider scales
			// every instance of this class.
			master = new Gain(ac, 2, new Mult(ac, gainGlide, BassClarinetSoundEvent.staticGain));
			output.addInput(master);
			
			rateGlide = new Glide(ac, 0, 500);
			
			bq = new BiquadFilter(ac, 2);
			bqFreqGlide = new Glide(ac, 0, 500);
			bq.setFrequency(bqFreqGlide);
			bq.setQ(4);
			
			pl = new PolyLimit(ac, 2, 6);
			bq.addInput(pl);
			master.addInput(bq);
		}
		gainGlide.setValue(DSEControl.getGain(decider));
		// E.g. a base frequency of 1 gives a rate of 1.2; only the granular player is connected to
		// this glide.
		rateGlide.setValue(0.2f + (float)Math.pow(DSEControl.getBaseFreq(decider), 0.9f));
		// Filter centre runs from 1000 to 21000 for filter inputs 0 to 1; e.g. 0.5 gives 1000 +
		// 0.435 * 20000, about 9700.
		bqFreqGlide.setValue(1000.0f + (float)Math.pow(DSEControl.getFilterFreq(decider), 1.2f) * 20000.0f);
		
		timeSince++;
		
		//only change sound after a few calls since the last change
		if(thisIndex!=lastIndex && timeSince > changeThresh){
			timeSince = 0;
			lastIndex=thisIndex;
			// The previous voice fades to zero over 200 and its gain is then killed, so the old
			// and new voices overlap briefly instead of cutting off.
			if(currentSoundEnv!=null)
				currentSoundEnv.addSegment(0.0f, 200, new KillTrigger(currentSound));
			
			if(verbose)System.out.println("sound " + thisIndex);
			
			Sample s = SampleManager.fromGroup("bc", thisIndex);
			SamplePlayer sp;
			// When getProbA(decider, 0.8f) is true, a plain player is used. Otherwise a granular
			// player is used, with grains of 100 and an interval from 20 to 40 set by parameter A.
			if(DSEControl.getProbA(decider, 0.8f))
				sp = new SamplePlayer(ac, s);
			else{
				GranularSamplePlayer gsp = new GranularSamplePlayer(ac, s);
				gsp.getGrainSizeUGen().setValue(100.0f);
				gsp.getGrainIntervalUGen().setValue(20f + DSEControl.getParameterA(decider) * 20.0f);
				gsp.setRate(rateGlide);
				sp = gsp;
			}
				
			sp.getPitchUGen().setValue(2);
			
			//starttime
			FeatureSet features = FeatureManager.featuresForSampleIfLoaded(s);
			double startTime = 0.0;
			// If the sample has no loaded feature set, or the set lacks StartTime, playback starts
			// at 0.
			if(features!=null && features.contains("StartTime")) {
				startTime = (Double) features.getGlobal("StartTime");
			}
			sp.setPosition(startTime);
			
			//now let's decide whether we loop or not! about 20% of times
			if(DSEControl.getProbB(decider, 0.2f)){
				//yes! we loop
				sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
				// The loop starts 200 after the start time and ends 300 to 1500 after it,
				// depending on parameter B; e.g. a start of 100 with B at 0.5 loops from 300 to
				// 1000. If the end passes the sample length, it is clamped to the length and the
				// loop start falls back to the start time.
				sp.getLoopStartUGen().setValue((float)startTime + 200.0f);
				float loopEnd = (float)startTime + 300.0f +
						1200.0f * DSEControl.getParameterB(decider);
				if(loopEnd > sp.getSample().getLength()){
					loopEnd = (float) sp.getSample().getLength();
					sp.getLoopStartUGen().setValue((float)startTime);
				}
				sp.getLoopEndUGen().setValue(loopEnd);
			}
			
			// The envelope holds a constant level taken from parameter C (raising to the power
			// 1.00 leaves it unchanged) until the next voice adds its fade-out segment.
			Envelope e = new Envelope(ac, 
					1.0f * 
					(float)Math.pow(DSEControl.getParameterC(decider), 1.00));
			Gain g = new Gain(ac, 2, e);
			g.addInput(sp);
			// New voices enter through the limiter, which was built with a cap of six inputs.
			pl.addInput(g);
			
			currentSoundEnv = e;
			currentSound = g;
			return master;
		}
		return null;
	}

	@Override
	public void destroy() {
		if(master != null) master.kill();
	}

	@Override
	public Decider getPreferredDecider() {
		// Reads a serialized decider from a path relative to the working directory; any failure is
		// printed and yields null.
		try (FileInputStream fis = new FileInputStream(new File("deciders/jazzdrum_decider2"));
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			Decider d = (Decider)ois.readObject();
			return d;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Slider staticGain;

}
