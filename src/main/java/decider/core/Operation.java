package decider.core;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

/**
 * A node of a {@link Decider}'s tree. As a leaf it moves one hidden element up or down by a
 * step, wrapping around to stay within 0..1.
 */
public class Operation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int usageCount;
	private transient int recentUsageCount;

	//the leaf's number, and the change it makes to one hidden element.
	int leafIndex;
	int element;
	float change;

	Operation() {
	}

	/**
	 * A leaf moving one of the hidden elements tested on its path, so that its path changes as it
	 * is reached again and again; any hidden element when none is tested there.
	 */
	Operation(Random rng, List<Integer> tested, int numHiddenElements, float stepSize) {
		drawChange(rng, tested, numHiddenElements, stepSize);
	}

	void drawChange(Random rng, List<Integer> tested, int numHiddenElements, float stepSize) {
		element = tested.isEmpty() ? rng.nextInt(numHiddenElements) : tested.get(rng.nextInt(tested.size()));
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
	 * Redraws parts of this subtree, each with probability p; tested holds the hidden elements
	 * tested above it.
	 */
	void mutate(Random rng, float p, int numInputs, int numHiddenElements, float stepSize, List<Integer> tested) {
		if (rng.nextFloat() < p) {
			drawChange(rng, tested, numHiddenElements, stepSize);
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
