/*
 * Feeds hand-chosen leaf sequences into DeciderSimulationStats and checks each figure doStats
 * derives against values worked out by hand. The helper wraps the stats around a random tree that
 * doStats never reads, so only the recorded leaves matter.
 */
package decider.analytics;

import static org.junit.Assert.assertEquals;

import decider.core.Decider;

import java.util.Random;

import org.junit.Test;

public class DeciderSimulationStatsTest {

	static DeciderSimulationStats stats(int... leaves) {
		DeciderSimulationStats s = new DeciderSimulationStats(Decider.newRandomTree(6, 30, new Random(1), .05f));
		for (int leaf : leaves) {
			s.notifyNodeEvent(leaf);
		}
		s.doStats();
		return s;
	}

	@Test
	public void figuresOfAHandWorkedSequence() {
		// holds: [0 0] [1] [2] [0] [3 3] [1]; changes 0-1 and 1-2 are to neighbours, 2-0, 0-3 and 3-1 are not.
		DeciderSimulationStats s = stats(0, 0, 1, 2, 0, 3, 3, 1);
		assertEquals(8, s.getTimeStepsRun());
		assertEquals(4, s.getNodesVisited());
		assertEquals(3 / 8f, s.getTimeAtZeroNode(), 1e-6);
		assertEquals(4, s.getNumMinimallyShortHolds());
		// longest gaps: leaf 0 (steps 0, 1, 4) 3; leaf 1 (2, 7) 5; leaf 2 once 0; leaf 3 (5, 6) 1.
		assertEquals(2f, s.getMedianMaxGapLength(), 0);
		assertEquals(2 / 5f, s.getTraversalLinearity(), 1e-6);
		assertEquals(5 / 8f, s.getData().changeRatio, 1e-6);
		assertEquals(4, s.getData().nodesVisited);
		// Leaf 0 has 3 of the 8 steps, leaves 1 and 3 have two each, and leaf 2 has one, giving
		// about 0.531 + 1.0 + 0.375 ≈ 1.906 bits.
		double entropy = -(3 / 8.0 * log2(3 / 8.0) + 2 * (2 / 8.0 * log2(2 / 8.0)) + 1 / 8.0 * log2(1 / 8.0));
		assertEquals(entropy, s.getData().entropy, 1e-5);
	}

	static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}

	@Test
	public void oddMedianAndASingleHeldLeaf() {
		DeciderSimulationStats s = stats(5, 6, 5, 7, 7, 7, 5);
		// gaps: leaf 5 (0, 2, 6) 4; leaf 6 once 0; leaf 7 (3, 4, 5) 1.
		assertEquals(1f, s.getMedianMaxGapLength(), 0);
		assertEquals(0f, s.getTimeAtZeroNode(), 0);
		// The holds are [5] [6] [5] [7 7 7] [5], so all but the run of 7s last one step.
		assertEquals(4, s.getNumMinimallyShortHolds());

		s = stats(9, 9, 9);
		// One hold with no changes: the zero-change guards give 0 for both ratios, and a single
		// leaf with share 1 contributes 1 × log 1 = 0 to the entropy.
		assertEquals(0, s.getNumMinimallyShortHolds());
		assertEquals(0f, s.getTraversalLinearity(), 0);
		assertEquals(0f, s.getData().changeRatio, 0);
		assertEquals(0f, s.getData().entropy, 0);
	}
}
