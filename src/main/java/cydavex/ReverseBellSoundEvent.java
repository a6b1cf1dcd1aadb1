/*
 * Plays bell samples from a sample group, gated so that at most one call in five can start a bell.
 * The first call to play builds a shared chain: a filter, a ten-voice PolyLimit, and a master gain
 * driven by the static slider into the output. That first call returns the limiter, and later
 * calls return null. Each new bell is a sample player, plain or granular, running forward or in
 * reverse. It feeds its own envelope gain into the shared filter and is killed when the envelope
 * ends.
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
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.SamplePlayer;

public class ReverseBellSoundEvent implements DeciderSoundEvent {

	/**
	 * Master level shared by every instance. It is created on the first play with a 0 to 2 range,
	 * starting at 1.
	 */
	public static Slider staticGain;
	static {
		// Registers the bell folder as a sample group at class load, so play can fetch bells by
		// index with fromGroup.
		SampleManager.group(
				"high_bell",
				System.getProperty("user.home") + "/Music/Audio/"
						+ "Samples/Bells/Low");
	}

	/**
	 * Index recorded on the last gated call. A bell starts only when the incoming index differs
	 * from it.
	 */
	int lastIndex;
	int count;
	BiquadFilter bf;
	PolyLimit pl;

	@Override
	public void init() {

	}

	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		UGen result = null;
		AudioContext ac = output.getContext();
		// The chain is built once, and bf being non-null marks that it exists, so later calls only
		// add voices to it.
		if (bf == null) {
			bf = new BiquadFilter(ac, 2);
			bf.setQ(0.6f);
			bf.setFrequency(2000);
			
			pl = new PolyLimit(ac, 2, 10);
			pl.addInput(bf);

			if (staticGain == null) {
				staticGain = new Slider(ac, "", 0f, 2f, 1f);
			}
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(pl);

			output.addInput(main);

			result = pl;
		}

		// only every fifth call may trigger a new bell
		if (count % 5 == 0) {
			// A repeated index is skipped, but it still counts against the five-call gate.
			if (thisIndex != lastIndex) {
				Sample s = SampleManager.fromGroup("high_bell", thisIndex);

				SamplePlayer sp = null;

				// About 40% of bells use a granular player with 40 ms grain interval and 70 ms
				// grains, pitch-shifted by a random factor.
				if (Math.random() < 0.4f) {
					GranularSamplePlayer gsp = new GranularSamplePlayer(ac, s);
					gsp.getGrainIntervalUGen().setValue(40f);
					gsp.getGrainSizeUGen().setValue(70f);
					gsp.getRandomnessUGen().setValue(0.01f);
					sp = gsp;
					sp.getPitchUGen().setValue(randomPitch());
				} else {
					sp = new SamplePlayer(ac, s);
				}

				// In 30% of bells the sample runs forward from 200 ms at half a random pitch (0.25
				// to 8). Otherwise it runs backwards from its midpoint at twice the pitch (rate -1
				// to -32).
				if (Math.random() < 0.3f) {
					sp.getRateUGen().setValue(randomPitch() / 2f);
					sp.setPosition(200);
				} else {
					sp.getRateUGen().setValue(-1 * randomPitch() * 2f);
					sp.setPosition(s.getLength() / 2);
				}

				// Alternating looping between 200 ms in from each end keeps fast or reversed
				// players bouncing instead of running off the sample.
				sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
				sp.getLoopStartUGen().setValue(200);
				sp.getLoopEndUGen().setValue((float) s.getLength() - 200);

				Envelope e = new Envelope(ac, 0f);
				Gain g = new Gain(ac, 2, e);

				// The gain rises to 2 in 10 ms, holds for a second, then fades over a second, and
				// the KillTrigger removes the voice.
				e.addSegment(2f, 10);
				e.addSegment(2f, 1000f);
				e.addSegment(0f, 1000f, new KillTrigger(g));

				g.addInput(sp);
				bf.addInput(g);

				System.out.println("playing " + s);
			}

			// Updated only on gated calls, so an index seen on a skipped call does not block a
			// later bell.
			lastIndex = thisIndex;
		}
		count++;
		return result;
	}

	private float randomPitch() {
		// Gives 2 raised to a value in -1..4, so 0.5 up to just under 16. For example, a random
		// 0.2 gives 2^0 = 1.
		return (float) Math.pow(2.0, Math.random() * 5f - 1f);
	}

	@Override
	public void destroy() {

	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}
}
