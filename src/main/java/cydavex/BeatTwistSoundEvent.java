/*
 * Builds, on the first play call, one looping granular player of a "newcastle" sample, routed
 * through a filter, a decaying gain envelope and a slider-controlled master gain into the caller's
 * output. Later play calls reuse that chain: each one bumps the envelope back up and retunes rate,
 * pitch, grain timing, filter and randomness from the decider's state and the index. destroy kills
 * the master gain, which takes the whole chain out of the output.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DSEControl;
import decider.play.DeciderSoundEvent;

import java.io.File;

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

public class BeatTwistSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;

	static {
		SampleManager.group("newcastle", "audio/Newcastle loops/");
	}
	
	private GranularSamplePlayer gsp;
	private Envelope gainEnv;
	private Glide rate;
	private Glide pitch;
	private Glide rand;
	private Glide panRand;
	private Glide bandFreq;
	private Gain gain;
	private Gain master;
	
	@Override
	public void init() {
	}

	private void setup(UGen output) {
		AudioContext ac = output.getContext();
		// The slider is static and shared by every instance, so only the first setup in the
		// process creates it, against that setup's context.
		if(staticGain == null) staticGain = new Slider(ac, "", 0, 2, 1);
		gsp = new GranularSamplePlayer(ac, SampleManager.fromGroup("newcastle", 0));
		gsp.setLoopType(SamplePlayer.LoopType.LOOP_FORWARDS);
		// Rate starts at 0, so the grain player holds its place until play sets a rate; the 200 ms
		// glide smooths each later change.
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
		bf.setQ(0.9f);
		gainEnv = new Envelope(ac, 0);
		gain = new Gain(ac, 2, gainEnv);
		bf.addInput(gsp);
		Glide gtemp = new Glide(ac, 10);
		gsp.setGrainSize(gtemp);
		gtemp = new Glide(ac, 10);
		gsp.setGrainInterval(gtemp);
		// Replaces the randomness glide's starting value of 0 with a small baseline before any
		// play call runs.
		rand.setValue(0.01f);
		gain.addInput(bf);
		master = new Gain(ac, 2, staticGain);
		master.addInput(gain);
		output.addInput(master);
	}
	
	/**
	 * Index seen on the previous play call; -1 makes the first call count as a new index.
	 */
	private int last = -1;
	
	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		boolean init = false;
		// The chain is built lazily here because only play receives the output UGen, and init does
		// nothing.
		if(gsp == null) {
			setup(output);
			init = true;
		}
		int next = 0;
		float currentGain = gainEnv.getValue();
		// Each call raises the envelope by 0.5, capped at 0.9, then the new segment fades it to 0
		// over 5000 ms; for example, 0.2 becomes 0.7, and frequent calls keep it near 0.9.
		currentGain = Math.min(0.9f, currentGain + 0.5f);
		gainEnv.setValue(currentGain);
		gainEnv.addSegment(0, 5000);
		// Rate, pitch, randomness, pan and position change only when the index changes; grain,
		// filter and randomness settings below update on every call.
		if(thisIndex != last) {
			float targetRate = -0.01f;
			// Only indices whose remainder mod 20 is 16 to 19 play forward, e.g. 37 gives 2 *
			// 0.37² ≈ 0.274; all others drift slowly backward at -0.01.
			if(thisIndex % 20 > 15) {
				targetRate = 2 * (float)Math.pow(((thisIndex % 100) / 100f), 2);
			}
			rate.setValue(targetRate);
			// The remainder 0 to 3 gives a pitch of 0.25, 0.5, 1 or 2, applied only when state
			// fraction 0 is below 0.01.
			float targetPitch = (float)Math.pow(2, thisIndex % 4 - 2);
			if(decider.getStateFract(next++) < 0.01f) {
				pitch.setValue(targetPitch);
			}
			rand.setValue(0.05f * (float)Math.pow(DSEControl.getParameterA(decider), 1));
			panRand.setValue(DSEControl.getParameterB(decider));
			if(DSEControl.getProbA(decider, 0.05f)) {
				// Jumps to one of 128 evenly spaced points in the sample, picked by the index mod
				// 128.
				double newPos = gsp.getSample().getLength() * (thisIndex % 128) / 128;
				gsp.setPosition(newPos);
			}
			// A rare swap to a different sample: fraction 2 picks among the first 50 group entries
			// and fraction 3 sets the start position.
			if(decider.getStateFract(next++) < 0.001f) {
				gsp.setSample(SampleManager.fromGroup("newcastle", (int)(50 * decider.getStateFract(next++))));
				gsp.setPosition(gsp.getSample().getLength() * decider.getStateFract(next++));
			}
		}
		last = thisIndex;
		// For C from 0 to 1, the interval spans 10 to 50 and the size is 2 to 42 times that; for
		// example, C = 0.5 and D = 0.5 give an interval of 30 and a size of 660.
		float interval = 10 + 40 * DSEControl.getParameterC(decider);
		float size = interval * (2 + 40 * DSEControl.getParameterD(decider));
		gsp.getGrainIntervalUGen().setValue(interval);
		gsp.getGrainSizeUGen().setValue(size);
		bandFreq.setValue(100 + 10000 * DSEControl.getFilterFreq(decider));
		// The fractions read here are 2 and 3, or 4 and 5 if the sample-swap branch consumed them
		// first.
		gsp.getRandomnessUGen().setValue(0.05f * decider.getStateFract(next++) * decider.getStateFract(next++));
		// Returns the gain only on the call that built the chain, and null on every later call.
		return init ? gain : null;
	}

	@Override
	public void destroy() {
		if(master != null) master.kill();
	}
	
	@Override
	public Decider getPreferredDecider() {
		// Reads a serialized Decider from a file relative to the working directory; any failure is
		// printed and null is returned.
		try (java.io.FileInputStream fis = new java.io.FileInputStream(new File("deciders/bird_decider"));
				java.io.ObjectInputStream ois = new java.io.ObjectInputStream(fis)) {
			Decider d = (Decider) ois.readObject();
			return d;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
