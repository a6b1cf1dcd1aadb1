/*
 * Plays a looping granular voice of the "pot" sample through a band filter, a bump-and-decay gain
 * envelope and a master gain shared by all instances. The first play call builds that chain
 * through setup, and later calls only retune its Glide controls. Player settings change only when
 * the index differs from the previous call, and destroy kills the master stage.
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
 * Simple granular synthesis.
 * 
 */
public class PotTapSoundEvent implements DeciderSoundEvent {

	static {
		// Registers the sample under "pot" once per class load so setup can fetch it by name.
		SampleManager.sample("pot", "audio/OvenSqueek/pot_tap.aiff");
	}

	/**
	 * Shared by all instances: the first setup creates it with a range of 0 to 2, starting at 1.
	 */
	public static Slider staticGain;

	private GranularSamplePlayer gsp;
	private Envelope gainEnv;
	private Glide rate, pitch, rand, panRand, bandFreq;
	private Gain gain;
	private Gain master;
	private int last = -1;

	/*
	 * (non-Javadoc)
	 * 
	 * @see decider.play.DeciderSoundEvent#init()
	 */
	@Override
	public void init() {
	}

	private void setup(UGen output) {

		AudioContext ac = output.getContext();
		if (staticGain == null) {
			staticGain = new Slider(ac, "", 0f, 2f, 1.0f);
		}
		gsp = new GranularSamplePlayer(ac, SampleManager.sample("pot"));
		gsp.setLoopType(SamplePlayer.LoopType.LOOP_FORWARDS);
		rate = new Glide(ac, 0f, 200);
		gsp.setRate(rate);
		pitch = new Glide(ac, 1f, 200);
		gsp.setPitch(pitch);
		rand = new Glide(ac, 0f);
		gsp.setRandomness(rand);
		panRand = new Glide(ac, 0f);
		gsp.setRandomPan(panRand);
		bandFreq = new Glide(ac, 0f, 200);
		BiquadFilter bf = new BiquadFilter(ac, 2);
		bf.setFrequency(bandFreq);
		bf.setQ(0.9f);
		
		gainEnv = new Envelope(ac, 0.0f);
		gain = new Gain(ac, 2, gainEnv);

		bf.addInput(gsp);

		gain.addInput(bf);
		
		master = new Gain(ac, 2, staticGain);
		master.addInput(gain);
		output.addInput(master);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see decider.play.DeciderSoundEvent#play(net.beadsproject.beads.core.UGen,
	 * int, decider.core.Decider)
	 */
	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		boolean init = false;
		if (gsp == null) {
			setup(output);
			init = true;
		}
		
	
		float currentGain = gainEnv.getValue();
		// Each call adds 0.5 to the current level, capped at 1.3, then ramps to 0 over 5 seconds;
		// from silence one call gives 0.5.
		currentGain = Math.min(1.3f, currentGain+0.5f);
		gainEnv.setValue(currentGain);
		gainEnv.addSegment(0, 5000);

		// only bother changing params if this is a new index
		if (thisIndex != last) {
			float targetRate = 0f;
			if(thisIndex > 10) {
				// Indexes up to 10 leave the rate at 0; above that it grows with the square of the
				// index's last two digits, so 50 gives 0.25 * 8 = 2.
				targetRate = (float) Math.pow((thisIndex % 100) / 100f, 2) * 8f;
			}
			rate.setValue(targetRate);

			float targetPitch = 1f;
			pitch.setValue(targetPitch);
			
			rand.setValue((float) Math.pow(DSEControl.getParameterA(decider), 1.0) * 0.05f );
			panRand.setValue(DSEControl.getParameterB(decider));
			
			if(DSEControl.getProbA(decider, 0.05f)) {
				double newPos = gsp.getSample().getLength() * (thisIndex % 128) / 128f;
				gsp.setPosition(newPos);
			}
		}
		last = thisIndex;

		float interval = DSEControl.getParameterC(decider) * 60f + 10f;
		// With parameters C and D at 0.5, grains start every 40 ms and last 40 * 4 = 160 ms.
		float size = interval * (DSEControl.getParameterD(decider) * 4f + 2f);
		
		
		gsp.getGrainIntervalUGen().setValue(interval);
		gsp.getGrainSizeUGen().setValue(size);
		
		bandFreq.setValue((DSEControl.getFilterFreq(decider) * 10000f) + 1000);
		
		// Only the first call returns the newly built stage; later calls return null.
		return init ? gain : null;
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
		try (FileInputStream fis = new FileInputStream(new File("deciders/bird_decider"));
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
