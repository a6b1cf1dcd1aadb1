/*
 * Drives one continuously looping granular player of a wood loop, reshaping it on every call from
 * decider state fractions. The first play builds the chain: player, resonant low-pass filter,
 * compressor, envelope gain, and a master gain on the static slider into the output. Every call
 * restarts the envelope, so the sound swells and then fades out over about six seconds unless play
 * is called again. The same player is returned on every call.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Compressor;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.GranularSamplePlayer;
import net.beadsproject.beads.ugens.LPRezFilter;
import net.beadsproject.beads.ugens.SamplePlayer;

public class WoodScratchSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;

	GranularSamplePlayer sp;
	LPRezFilter lpFilt;
	Compressor comp;
	Envelope gainEnv;
	Gain gain;

	static {
		// Loads the loop under the key "wood" at class load, before any play looks it up.
		SampleManager.sample("wood", System.getProperty("user.home") + "/"
				+ "Music/Audio/Loops/best live breaks 2/"
				+ "woodloop175-4.aiff");
	}

	@Override
	public void init() {

	}

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		AudioContext ac = output.getContext();

		if (sp == null) {

			sp = new GranularSamplePlayer(ac, SampleManager.sample("wood"));
			sp.setLoopType(SamplePlayer.LoopType.LOOP_FORWARDS);
			// Pitch glides over 10 ms and rate over 500 ms, so rate changes sweep rather than
			// jump.
			sp.setPitch(new Glide(ac, 0.25f, 10f));
			sp.setRate(new Glide(ac, 1f, 500f));
			sp.setGrainInterval(new Glide(ac, 500f));
			sp.getRandomPanUGen().setValue(0.8f);

			lpFilt = new LPRezFilter(ac, 2);
			lpFilt.addInput(sp);
			lpFilt.setFrequency(new Glide(ac, 100f));
			lpFilt.setRes(new Glide(ac, 100f));

			comp = new Compressor(ac, 2);
			comp.setRatio(50f);
			comp.setThreshold(0.5f);
			comp.addInput(lpFilt);

			gainEnv = new Envelope(ac, 0f);
			gain = new Gain(ac, 2, gainEnv);
			gain.addInput(comp);

			if (staticGain == null) {
				staticGain = new Slider(ac, "", 0f, 2f, 1f);
			}
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(gain);

			output.addInput(main);

		}

		int stateIndex = 0;
		float val = decider.getStateFract(stateIndex++);
		// Clearing before adding segments makes each call restart the swell from the current level
		// instead of queueing after old segments.
		gainEnv.clear();
		// Squaring favours small fractions. For example, 0.5 gives (1 - 0.25) * 0.5 = 0.375,
		// within a range of 0 to 0.5.
		float newGain = (1.0f - val * val) * 0.5f;
		gainEnv.addSegment(newGain, 100f);
		gainEnv.addSegment(newGain, 1000f);
		gainEnv.addSegment(0f, 5000f);

		val = decider.getStateFract(stateIndex++);
		// Rate spans 0.1 to 0.6, mostly near the low end.
		sp.getRateUGen().setValue(val * val * 0.5f + 0.1f);

		val = decider.getStateFract(stateIndex++);
		// Grain size spans 50 to 150 ms.
		sp.getGrainSizeUGen().setValue(val * 100.0f + 50.0f);

		// The fraction is read even when unused, so later state indices keep their meaning.
		val = decider.getStateFract(stateIndex++);
		if (Math.random() < 0.05f) {
			// Only about 5% of calls move the grain interval, to 10 to 50 ms.
			sp.getGrainIntervalUGen().setValue(val * 40.0f + 10.0f);
		}

		val = decider.getStateFract(stateIndex++);
		// Randomness spans 0.01 to 1.0.
		sp.getRandomnessUGen().setValue(val * val * 0.99f + 0.01f);

		val = decider.getStateFract(stateIndex++);
		// Cutoff spans 500 to 5500 Hz; resonance below spans 0.2 to 1.0.
		lpFilt.getFrequencyUGen().setValue(val * val * 5000.0f + 500.0f);

		val = decider.getStateFract(stateIndex++);
		lpFilt.getResUGen().setValue(val * 0.8f + 0.2f);

		if (Math.random() < 0.01f) {
			// On about 1% of calls, pitch jumps to a power of two. The cast truncates toward zero,
			// so -3.5 becomes -3, giving 1/8, and anything in -1 to 1 gives 1.
			sp.getPitchUGen().setValue(
					(float) Math.pow(2.0, (int) (Math.random() * 5 - 4)));
		}

		return sp;
	}

	@Override
	public void destroy() {

	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}
}
