/*
 * Drives SplitScene with a fixed decider and records every play through a static list. The first
 * test checks that cumulative bounds split the leaves into intervals and that an event's depth is
 * the leaf's offset within its interval. The second test checks that an event whose init throws is
 * never played.
 */
package decider.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import decider.core.Decider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.core.io.NonrealtimeIO;

import org.junit.Before;
import org.junit.Test;

public class SplitSceneTest {

	/**
	 * Records the depth it is played with and the decider's leaf at that moment.
	 */
	public static class Recorder implements DeciderSoundEvent {
		static List<int[]> plays = new ArrayList<int[]>();

		public void init() {
		}

		public UGen play(UGen output, int depth, Decider d) {
			plays.add(new int[] { depth, d.getCurrentLeaf() });
			// Returns null, so nothing is attached to the output.
			return null;
		}

		public void destroy() {
		}

		public Decider getPreferredDecider() {
			return null;
		}
	}

	/**
	 * An event whose samples are missing, say: init throws.
	 */
	public static class Broken extends Recorder {
		public void init() {
			throw new IllegalStateException("no samples");
		}
	}

	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh context, scene and
	 * decider.
	 */
	AudioContext ac = new AudioContext(new NonrealtimeIO());
	SplitScene s = new SplitScene();
	Decider d = Decider.newRandomTree(6, 30, new Random(7), .05f);

	@Before
	public void clear() {
		Recorder.plays.clear();
		s.setDecider(d);
	}

	@Test
	public void leafPlaysTheIntervalHoldingItAtADepthWithinIt() {
		// Bounds .5 and 1 give the first event leaves [0, n/2) and the second leaves [n/2, n).
		s.addEvent(.5f, Recorder.class);
		s.addEvent(1f, Recorder.class);
		int n = d.getNumLeaves();
		for (int i = 0; i < 300; i++) {
			s.process(ac.out);
			int[] play = Recorder.plays.get(i);
			float[] range = s.getLastSelectedRange();
			// With n = 64 and range [.5, 1), leaf 40 lies in 32..63 and must play at depth 40 - 32
			// = 8.
			assertTrue(range[0] * n <= play[1] && play[1] < range[1] * n);
			assertEquals(play[1] - (int) (range[0] * n), play[0]);
		}
	}

	@Test
	public void eventThatFailsToBuildIsLeftOut() {
		// Broken takes the lower half; every recorded play must come from a leaf at or above n/2,
		// and at least one must be recorded.
		s.addEvent(.5f, Broken.class);
		s.addEvent(1f, Recorder.class);
		for (int i = 0; i < 300; i++) {
			s.process(ac.out);
		}
		assertTrue(Recorder.plays.size() > 0);
		for (int[] play : Recorder.plays) {
			assertTrue(play[1] >= d.getNumLeaves() / 2);
		}
	}
}
