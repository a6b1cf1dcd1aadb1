/*
 * Drives one looping granular player over a single piano sample. The sample feeds both a filter
 * and a reverb, then an envelope gain, then two gain stages that both take the shared slider. play
 * builds this graph on its first call. Each call then bumps the envelope and, when the index
 * changes, resets the rate, pitch, randomness, pan and sometimes the play position from the index
 * and the Decider. destroy kills the master gain.
 */
package cydavex;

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
import net.beadsproject.beads.ugens.Reverb;
import net.beadsproject.beads.ugens.SamplePlayer;

public class PianoTwistSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;
	static {
		SampleManager
				.sample("pnno",
						"/Users/user/Music/Audio/Samples/Piano/piano snip 1.aif");
	}

	private GranularSamplePlayer gsp;
	private Envelope gainEnv;
	private Glide rate, pitch, rand, panRand, bandFreq;
	private Gain gain;
	private Gain master;

	@Override
	public void init() {
	}

	private void setup(UGen output) {
		AudioContext ac = output.getContext();
		if(staticGain == null) staticGain = new Slider(ac, "", 0, 2, 1);
		gsp = new GranularSamplePlayer(ac, SampleManager.sample("pnno"));
		gsp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
		rate = new Glide(ac, 0, 200);
		gsp.setRate(rate);
		pitch = new Glide(ac, 1, 20);
		gsp.setPitch(pitch);
		rand = new Glide(ac, 0);
		gsp.setRandomness(rand);
		panRand = new Glide(ac, 0);
		gsp.setRandomPan(panRand);
		bandFreq = new Glide(ac, 0, 200);
		BiquadFilter bf = new BiquadFilter(ac, 2);
		bf.setFrequency(bandFreq);
		bf.setQ(0.5f);
		gainEnv = new Envelope(ac, 0);
		gain = new Gain(ac, 2, gainEnv);
		bf.addInput(gsp);
		Glide gtemp = new Glide(ac, 10);
		gsp.setGrainSize(gtemp);
		gtemp = new Glide(ac, 10);
		gsp.setGrainInterval(gtemp);
		rand.setValue(0.01F);
		Reverb r = new Reverb(ac);
		r.setLateReverbLevel(0.5f);
		r.setSize(1);
		r.setEarlyReflectionsLevel(0);
		r.addInput(gsp);
		gain.addInput(r);
		gain.addInput(bf);
		master = new Gain(ac, 2, staticGain);
		master.addInput(gain);
		if(staticGain == null) staticGain = new Slider(ac, "", 0, 2, 1);
		Gain main = new Gain(ac, 2, staticGain);
		main.addInput(master);
		output.addInput(main);
	}

	int last = -1;

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		boolean init = false;
		if(gsp == null){
			setup(output);
			init = true;
		}
		int next = 0;
		
		float currentGain = gainEnv.getValue();
		// Each call raises the level by 0.5, capped at 0.9, and then schedules a fade to 0 over
		// five seconds. The sound therefore lasts only while calls keep coming: from 0 it goes to
		// 0.5 and then to 0.9.
		currentGain = Math.min(0.9f, currentGain + 0.5f);
		gainEnv.setValue(currentGain);
		gainEnv.addSegment(0, 5000);
		
		if(thisIndex != last){
			
			float targetRate = -0.01f;
			// Only indices 16 to 19 in each block of 20 get a forward rate, which is the square of
			// the index's place in 100; for example, 37 gives 0.37² ≈ 0.137. All other indices
			// creep backwards at -0.01.
			if(thisIndex % 20 > 15){
				targetRate = (float) Math.pow((thisIndex % 100) / 100f, 2) * 1.0f;
			}
			rate.setValue(targetRate);
			
			// Cycles through 0.25, 0.5 and 1 with the index, but is applied only when state
			// fraction 0 is under 0.01.
			float targetPitch = (float) Math.pow(2, thisIndex % 3 - 2);
			if(decider.getStateFract(next++) < 0.01f){
				pitch.setValue(targetPitch);
			}
			rand.setValue((float) Math.pow(DSEControl.getParameterA(decider), 1) * 0.05f);
			panRand.setValue(DSEControl.getParameterB(decider));
			
			if(DSEControl.getProbA(decider, 0.05F)){
				// Jumps to one of 128 evenly spaced points; for example, index 200 gives 72/128 of
				// the length.
				double newPos = gsp.getSample().getLength() * (thisIndex % 128) / 128.0;
				gsp.setPosition(newPos);
			}
			if(decider.getStateFract(next++) < 0.001f){
				gsp.setPosition(gsp.getSample().getLength() * decider.getStateFract(next++));
			}
		}
		last = thisIndex;
		// The grain interval spans 20 to 80 ms and the size is a multiple of it, so C = 0.5 and D
		// = 0.1 give an interval of 50 and a size of 50 × 12 = 600.
		float interval = DSEControl.getParameterC(decider) * 60 + 20;
		float size = interval * (DSEControl.getParameterD(decider) * 100 + 2);
		gsp.getGrainIntervalUGen().setValue(interval);
		gsp.getGrainSizeUGen().setValue(size);
		bandFreq.setValue(DSEControl.getFilterFreq(decider) * 10000 + 1000);
		// Which state indices are read here depends on the branch above. They are 0 and 1 when the
		// index is unchanged, and otherwise 2 and 3 or 3 and 4. This line also overwrites the
		// randomness set in that branch.
		gsp.getRandomnessUGen().setValue(decider.getStateFract(next++) * decider.getStateFract(next++));
		// Returns gain only on the call that built the graph and null afterwards.
		return init ? gain : null;
	}

	@Override
	public void destroy() {
		if(master != null) master.kill();
	}
	
	@Override
	public Decider getPreferredDecider() {
		// Reads a serialised Decider from a relative path on every call; any failure prints the
		// stack trace and returns null.
		try (FileInputStream fis = new FileInputStream(new File("deciders/bird_decider"));
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			Decider d = (Decider)ois.readObject();
			return d;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
