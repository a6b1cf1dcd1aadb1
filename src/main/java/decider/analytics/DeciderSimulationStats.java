package decider.analytics;

import decider.core.Decider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the leaf a {@link Decider} reaches at each time step of a simulation, and computes
 * figures of how it moved through its leaves.
 */
public class DeciderSimulationStats {

	/**
	 * Figures that DeciderFitnessFunctionVersion4 reads.
	 */
	public static class Data {
		public float changeRatio; //leaf changes per step
		public float entropy; //Shannon entropy, in bits, of the spread of steps over the leaves
		public int nodesVisited;
		public float traversalLinearity;
	}

	private Decider decider;
	private List<Integer> leaves = new ArrayList<Integer>();
	private Data data = new Data();

	private int timeStepsRun;
	private float timeAtZeroNode;
	private int numMinimallyShortHolds;
	private float medianMaxGapLength;

	public DeciderSimulationStats(Decider d) {
		decider = d;
	}

	/**
	 * Records the leaf reached at one time step.
	 */
	public void notifyNodeEvent(int leaf) {
		leaves.add(leaf);
	}

	public void doStats() {
		timeStepsRun = leaves.size();
		//per leaf: the steps spent there, the step of the last visit and the longest gap.
		Map<Integer, int[]> perLeaf = new HashMap<Integer, int[]>();
		int changes = 0, neighbourChanges = 0, holdLength = 0;
		numMinimallyShortHolds = 0;
		for (int i = 0; i < timeStepsRun; i++) {
			int leaf = leaves.get(i);
			int[] p = perLeaf.get(leaf);
			if (p == null) {
				p = new int[] { 0, i, 0 };
				perLeaf.put(leaf, p);
			}
			p[0]++;
			p[2] = Math.max(p[2], i - p[1]);
			p[1] = i;
			if (i > 0 && leaf != leaves.get(i - 1)) {
				changes++;
				if (Math.abs(leaf - leaves.get(i - 1)) == 1) {
					neighbourChanges++;
				}
				if (holdLength == 1) {
					numMinimallyShortHolds++;
				}
				holdLength = 0;
			}
			holdLength++;
		}
		if (holdLength == 1) {
			numMinimallyShortHolds++;
		}

		int[] atZero = perLeaf.get(0);
		timeAtZeroNode = atZero == null ? 0 : (float) atZero[0] / timeStepsRun;

		float[] maxGaps = new float[perLeaf.size()];
		float entropy = 0;
		int k = 0;
		for (int[] p : perLeaf.values()) {
			maxGaps[k++] = p[2];
			float share = (float) p[0] / timeStepsRun;
			entropy -= share * Math.log(share) / Math.log(2);
		}
		Arrays.sort(maxGaps);
		int n = maxGaps.length;
		medianMaxGapLength = n == 0 ? 0 : n % 2 == 1 ? maxGaps[n / 2] : (maxGaps[n / 2 - 1] + maxGaps[n / 2]) / 2f;

		data.nodesVisited = perLeaf.size();
		data.entropy = entropy;
		data.changeRatio = timeStepsRun == 0 ? 0 : (float) changes / timeStepsRun;
		data.traversalLinearity = changes == 0 ? 0 : (float) neighbourChanges / changes;
	}

	public int getTimeStepsRun() {
		return timeStepsRun;
	}

	public int getNodesVisited() {
		return data.nodesVisited;
	}

	/**
	 * The fraction of the steps spent at leaf 0.
	 */
	public float getTimeAtZeroNode() {
		return timeAtZeroNode;
	}

	/**
	 * How many holds, runs of steps at one leaf, last a single step.
	 */
	public int getNumMinimallyShortHolds() {
		return numMinimallyShortHolds;
	}

	/**
	 * For each visited leaf the longest gap in steps between two of its visits (0 for a leaf
	 * visited once); the median of those.
	 */
	public float getMedianMaxGapLength() {
		return medianMaxGapLength;
	}

	/**
	 * Of the steps where the leaf changes, the fraction that move to a neighbouring leaf.
	 */
	public float getTraversalLinearity() {
		return data.traversalLinearity;
	}

	public Data getData() {
		return data;
	}
}
