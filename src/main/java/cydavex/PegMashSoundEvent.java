/*
 * Plays one sample per new index from a sample group that is registered when the class loads,
 * routing every voice through a filter patched to the output on the first call. That first call
 * returns the filter; later calls return null. Every call sets the cutoff from the first state
 * fraction, and every second call may start a voice if the index changed. Each voice gets a random
 * player type, rate, direction and start point, and frees itself through a kill trigger.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.Sample;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.events.KillTrigger;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.BiquadFilter;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.GranularSamplePlayer;
import net.beadsproject.beads.ugens.SamplePlayer;

/**
 * Plays samples from a sample group, sometimes through a
 * {@link GranularSamplePlayer}, with random pitch, rate and direction. The
 * first hidden element controls the filter frequency.
 */
public class PegMashSoundEvent implements DeciderSoundEvent {

	static {
		// Runs once, when the class is first loaded, and registers the group under the name play
		// looks up.
		SampleManager.group("sax",System.getProperty("user.home")+"/Music/Audio/Samples/Peg Piano/chopped", 100);
	}

	/** Static gain slider that may be referenced by other classes. */
	public static Slider staticGain;

	/** Used for overall control. */
	int lastIndex, count;

	/** Main filter. */
	BiquadFilter bf;

	@Override
	public void init() {
	}

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		UGen result = null;
		final AudioContext ac = output.getContext();
		if (bf == null) {
			bf = new BiquadFilter(ac, 2);
			bf.setQ(3);
			bf.setFrequency(1000);
			if (staticGain == null) {
				staticGain = new Slider(ac, "", 0, 2, 1);
			}
			final Gain main = new Gain(ac, 2, staticGain);
			main.addInput(bf);
			output.addInput(main);
			result = bf;
		}
		int next = 0;
		// The cutoff spans 200 to 5200 Hz and is updated on every call, not only when a voice
		// starts.
		bf.setFrequency(200 + (5000 * decider.getStateFract(next++)));
		if (count % 2 == 0) {
			if (thisIndex != lastIndex) {
				// thisIndex selects which sample of the group is played.
				final Sample s = SampleManager.fromGroup("sax", thisIndex);
				SamplePlayer sp = null;
				// About 30% of voices are granular, with a fixed grain interval and size and a
				// random pitch multiplier.
				if (Math.random() < 0.3f) {
					final GranularSamplePlayer gsp = new GranularSamplePlayer(ac, s);
					gsp.getGrainIntervalUGen().setValue(30);
					gsp.getGrainSizeUGen().setValue(70);
					gsp.getRandomnessUGen().setValue(0.001f);
					sp = gsp;
					sp.getPitchUGen().setValue(randomPitch());
				} else {
					sp = new SamplePlayer(ac, s);
				}
				// About 30% play forward from 200 at half a random power of two (1 to 16); the
				// rest play backward from 100 before the end at double it (4 to 64).
				if (Math.random() < 0.3f) {
					sp.getRateUGen().setValue(randomPitch() / 2);
					sp.setPosition(200);
				} else {
					sp.getRateUGen().setValue(-randomPitch() * 2);
					sp.setPosition(s.getLength() - 100);
				}
				sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
				final Envelope e = new Envelope(ac, 0f);
				final Gain g = new Gain(ac, 2, e);
				// The level rises to 0.5, dips to 0.2 over up to one second, and returns to 0.5
				// over two seconds, at which point the gain is killed.
				e.addSegment(0.5f, 100);
				e.addSegment(0.2f, 1000 * (float) Math.random());
				e.addSegment(0.5f, 2000, new KillTrigger(g));
				g.addInput(sp);
				bf.addInput(g);
				System.out.println("playing " + s);
			}
			lastIndex = thisIndex;
		}
		count++;
		return result;
	}

	/**
	 * @return a random power of two between 2 and 32.
	 */
	private float randomPitch() {
		// (int)(Math.random() * 5) is 0 to 4, so the exponent is 1 to 5; for example, 2 gives 2^3
		// = 8.
		return (float) Math.pow(2, (int) (Math.random() * 5) + 1);
	}

	@Override
	public void destroy() {
	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}

}
