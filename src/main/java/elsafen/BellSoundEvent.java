/*
 * Drives one granular player over a bell sample, looping backwards through a band filter, an
 * envelope gain and a master gain on the static slider. The first play builds this chain. Each
 * call nudges the envelope up. When the index differs from the previous call, it retargets rate,
 * grain randomness and pan, and may change pitch or jump the play position. Grain interval, grain
 * size and filter frequency follow the decider on every call. play returns the envelope gain only
 * on the call that built the chain.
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

public class BellSoundEvent implements DeciderSoundEvent {

	static {
		SampleManager.sample("bell", "audio/Bells/Bells_004.wav");
	}
	
	@Override
	public void init() {	
	}

	private GranularSamplePlayer gsp;
	
	private Envelope gainEnv;
	private Glide rate, pitch, rand, panRand;
	private Glide bandFreq;
	private Gain gain, master;
	
	private int last = -1;
	
	private void setup(UGen output) {
		AudioContext ac = output.getContext();
		gsp = new GranularSamplePlayer(ac, SampleManager.sample("bell"));
		gsp.setLoopType(SamplePlayer.LoopType.LOOP_BACKWARDS);
		//rate glide
		rate = new Glide(ac, 0, 200);
		gsp.setRate(rate);
		//pitch glide
		pitch = new Glide(ac, 1, 200);
		gsp.setPitch(pitch);
		//random glide
		rand = new Glide(ac, 0);
		gsp.setRandomness(rand);
		//panning glide
		panRand = new Glide(ac, 0);
		gsp.setRandomPan(panRand);
		//band filter freq glide
		bandFreq = new Glide(ac, 0, 200);
		BiquadFilter bf = new BiquadFilter(ac, 2);
		bf.setFrequency(bandFreq);
		bf.setQ(0.8f);
		//main gain envelope
		gainEnv = new Envelope(ac, 0);
		gain = new Gain(ac, 2, gainEnv);
		bf.addInput(gsp);
		gain.addInput(bf);
		//init static slider if null
		if(BellSoundEvent.staticGain == null)
			BellSoundEvent.staticGain = 
				new Slider(ac, "", 0, 2, 1.0f);
		master = new Gain(ac, 2, BellSoundEvent.staticGain);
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
		
		//fade up
		float currentGain = gainEnv.getValue();
		// Each call raises the level by 0.02, up to 1, and then schedules a fade to zero over
		// 10000. Sound therefore persists only while play keeps being called, and from silence
		// about 50 calls reach full level.
		currentGain = Math.min(1, currentGain + 0.02f);
		
		gainEnv.setValue(currentGain);
		gainEnv.addSegment(0.0f, 10000.0f);
		
		if(thisIndex != last) {
			//schedule rate adjustment
			float targetRate = 0.0f;
			if(thisIndex > 10) {
				// Indices up to 10 hold the rate at 0; above that, the rate grows with the square
				// of the last two digits, e.g. index 150 gives 2 * 0.5^2 = 0.5.
				targetRate = 2.00f * (float)Math.pow(((thisIndex % 100) / 100.0f), 2.0);
			} 
			rate.setValue(targetRate);
			if(decider.prob(0.1f)) {
				//pitch adjustment
				float targetPitch = (thisIndex % 4) / 8.0f;
				pitch.setValue(targetPitch);
			}
			//grain randomness
			rand.setValue((float)Math.pow(DSEControl.getParameterA(decider),1.00) * 0.50f);
			//random panning
			panRand.setValue(DSEControl.getParameterB(decider));
			//time jumps
			if(decider.prob(0.2f)) {			
				// Jumps to one of 32 equal slices of the sample chosen by the index mod 32; e.g.
				// index 40 lands at 8/32 of the length.
				double newPos = gsp.getSample().getLength() * (thisIndex % 32) / 32.0;
				gsp.setPosition(newPos);
			}
		}
		
		last = thisIndex;
		
		//scale grain size as a function of state
		float interval = 20 + decider.getStateFract(2) * 60.0f;
		float size = (1.5f + 3.0f * DSEControl.getParameterC(decider)) * interval;
		gsp.getGrainIntervalUGen().setValue(interval);
		gsp.getGrainSizeUGen().setValue(size);
		
		//band filter freq
		bandFreq.setValue(1000 + DSEControl.getFilterFreq(decider) * 16000.0f);
		
		return init ? gain : null;
	}

	@Override
	public void destroy() {
		if(master != null) master.kill();
	}

	@Override
	public Decider getPreferredDecider() {
		try (FileInputStream fis = new FileInputStream(new File("deciders/bird_decider"));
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
