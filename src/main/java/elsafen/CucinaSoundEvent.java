/*
 * Plays one looping granular oven-squeak sample whose level is topped up by each play call and
 * dies away when calls stop. The first play call builds the chain and attaches it to the output:
 * granular player, band filter, envelope gain, then a master gain driven by the shared static
 * slider. Later calls only retune that chain. Grain timing and filter frequency follow the decider
 * on every call. Rate, pitch, grain randomness and pan spread change only when the index changes.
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
import net.beadsproject.beads.ugens.BiquadFilter;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.GranularSamplePlayer;
import net.beadsproject.beads.ugens.SamplePlayer;

/**
 * A sound event that shows how to use an external gain.
 *
 */
public class CucinaSoundEvent implements DeciderSoundEvent {

	/**
	 * Static, so every instance shares it; setup creates it when still null, with range 0 to 2 and
	 * start value 1.
	 */
	public static Slider staticGain;
	static {
		SampleManager.sample("cucina", "audio/OvenSqueek/oven_squeek.aiff");
	}
	
	private GranularSamplePlayer gsp;
	private Envelope gainEnv;
	private Glide rate, pitch, rand, panRand, bandFreq;
	private Gain gain, master;
	
	/**
	 * Starts at -1, so the first call with any other index takes the retuning branch.
	 */
	private int last = -1;
	
	@Override
	public void init() {}

	//here is an example of setting up particular classes etc.
	private void setup(UGen output) {
		AudioContext ac = output.getContext();
		//get slider for external controller for this sound event
		if(staticGain == null) {
			staticGain = new Slider(ac, "", 0, 2, 1);
		}
		//use cucina
		gsp = new GranularSamplePlayer(ac, SampleManager.sample("cucina"));
		gsp.setLoopType(SamplePlayer.LoopType.LOOP_BACKWARDS);
		rate = new Glide(ac, 0, 200);
		gsp.setRate(rate);
		pitch = new Glide(ac, 1, 200);
		gsp.setPitch(pitch);
		rand = new Glide(ac, 0);
		gsp.setRandomness(rand);
		panRand = new Glide(ac, 0);
		gsp.setRandomPan(panRand);
		bandFreq = new Glide(ac, 0, 200);
		BiquadFilter bf = new BiquadFilter(ac, 2);
		bf.setFrequency(bandFreq);
		bf.setQ(0.8f);
		gainEnv = new Envelope(ac, 0);
		gain = new Gain(ac, 2, gainEnv);
		bf.addInput(gsp);
		gain.addInput(bf);	
		master = new Gain(ac,2, staticGain);
		master.addInput(gain);
		output.addInput(master);
	}
	
	

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		boolean init = false;
		if(gsp == null) {
			setup(output);
			init = true;
		}
		// Each call raises the envelope by 0.03, capped at 1, then queues a 10 000 ms ramp to
		// zero, so frequent calls build the sound and a pause lets it fade.
		float currentGain = gainEnv.getValue();
		currentGain = Math.min(1, 0.03f + currentGain);
		gainEnv.setValue(currentGain);
		gainEnv.addSegment(0, 10000);
		if(thisIndex != last) {
			float targetRate = 0;
			if(thisIndex > 10) {
				// Indices up to 10 keep the rate at 0; index 150 gives 150 % 100 = 50, then 0.5
				// squared times 4 = 1.0.
				targetRate = 4 * (float)Math.pow(((thisIndex % 100) / 100f), 2);
			}
			rate.setValue(targetRate);
			// Index 150 gives 1 + 150 / 100 = 2.5, so pitch stays between 1 and just under 3.
			float targetPitch = 1 + ((thisIndex % 200) / 100.0f);
			pitch.setValue(targetPitch);	
			rand.setValue(0.05f * (float)Math.pow(DSEControl.getParameterA(decider),1));
			panRand.setValue(DSEControl.getParameterB(decider));
			if(DSEControl.getProbA(decider, 0.2f)) {
				// Jumps to one of 32 evenly spaced points; index 40 gives 40 % 32 = 8, a quarter
				// of the sample length.
				double newPos = gsp.getSample().getLength() * (thisIndex % 32) / 32.0;
				gsp.setPosition(newPos);
			}
		}
		last = thisIndex;
		//user parameters
		float interval = 10 + 60 * DSEControl.getParameterC(decider);
		//fractal controlled grain size
		float size = interval * (2.0f + decider.getStateFract(3) * 4.0f);
		gsp.getGrainIntervalUGen().setValue(interval);
		gsp.getGrainSizeUGen().setValue(size);
		bandFreq.setValue(100 + 5000 * DSEControl.getFilterFreq(decider));
		// Only the call that built the chain returns the envelope gain; every later call returns
		// null.
		return init? gain : null;
	}

	@Override
	public void destroy() {
		if(master != null) {
			master.kill();
		}
	}

	@Override
	public Decider getPreferredDecider() {
		// Loads a serialized decider from a path relative to the working directory; any failure
		// prints the trace and returns null, and the streams close either way.
		try (FileInputStream fis = new FileInputStream(new File("deciders/bird_decider"));
				ObjectInputStream ois = new ObjectInputStream(fis)) {
		    Decider d = (Decider) ois.readObject();					  
		    return d;
		} catch (Exception e) {
			e.printStackTrace();
		    return null;
		}   
	}

}
