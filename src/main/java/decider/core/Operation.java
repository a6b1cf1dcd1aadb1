package decider.core;

import java.io.Serializable;
import java.util.Random;

/**
 * A node of a {@link Decider}'s tree. As a leaf it moves one hidden element up or down by a
 * step, wrapping around to stay within 0..1.
 */
public class Operation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int usageCount;
	private int recentUsageCount;

	//the leaf's number, and the change it makes to one hidden element.
	int leafIndex;
	int element;
	float change;

	Operation() {
	}

	Operation(int leafIndex, Random rng, int numHiddenElements, float stepSize) {
		this.leafIndex = leafIndex;
		drawChange(rng, numHiddenElements, stepSize);
	}

	void drawChange(Random rng, int numHiddenElements, float stepSize) {
		element = rng.nextInt(numHiddenElements);
		change = rng.nextBoolean() ? stepSize : -stepSize;
	}

	/**
	 * Walks down to a leaf, counting the use on every node passed; returns the leaf.
	 */
	Operation walk(Decider d) {
		usageCount++;
		recentUsageCount++;
		d.passed(this);
		return this;
	}

	/**
	 * Applies this leaf's change to the decider's state.
	 */
	void apply(Decider d) {
		d.moveState(element, change);
	}

	/**
	 * Redraws parts of this subtree, each with probability p.
	 */
	void mutate(Random rng, float p, int numInputs, int numHiddenElements, float stepSize) {
		if (rng.nextFloat() < p) {
			drawChange(rng, numHiddenElements, stepSize);
		}
	}

	/**
	 * Numbers the leaves of this subtree from next on; returns the next free number.
	 */
	int numberLeaves(int next) {
		leafIndex = next;
		return next + 1;
	}

	void clearRecentUsage() {
		recentUsageCount = 0;
	}

	public int getUsageCount() {
		return usageCount;
	}

	/**
	 * Above 0 only for the nodes on the path of the latest {@link Decider#process()}.
	 */
	public int getRecentUsageCount() {
		return recentUsageCount;
	}
}
