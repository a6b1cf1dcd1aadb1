package decider.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A binary decision tree over a set of inputs, set from outside, and a set of hidden elements.
 * Its {@link Condition}s test the elements, and the {@link Operation} at the leaf reached by
 * {@link #process()} moves one hidden element, so the state feeds back into the next decision.
 * All elements are fractions, usually 0..1.
 */
public class Decider implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Depth of a random tree: 256 leaves, enough for XScene's divisions and TreeDrawer's depths.
	 */
	static final int RANDOM_TREE_DEPTH = 8;

	/**
	 * Chance that copyMutate draws a node's test or change anew.
	 */
	static final float MUTATION_PROBABILITY = 0.1f;

	private float[] inputs;
	private float[] state;
	private Operation root;
	private Random rng;
	private float stepSize;
	private int numLeaves;
	private int currentLeaf;
	private int usageCount;
	private boolean consolidate;
	//the nodes passed by the latest process(); not saved, as the audio thread changes it while the
	//controls save or copy the decider.
	private transient ArrayList<Operation> recentPath = new ArrayList<Operation>();

	Decider(int numInputs, int numHiddenElements, Random rng, float stepSize) {
		inputs = new float[numInputs];
		state = new float[numHiddenElements];
		this.rng = rng;
		this.stepSize = stepSize;
		centerState();
	}

	public static Decider newRandomTree(int numInputs, int numHiddenElements, Random rng, float stepSize) {
		Decider d = new Decider(numInputs, numHiddenElements, rng, stepSize);
		d.setRoot(d.randomOperation(RANDOM_TREE_DEPTH, new ArrayList<Integer>()));
		return d;
	}

	private Operation randomOperation(int depth, List<Integer> tested) {
		if (depth == 0) {
			return new Operation(rng, tested, state.length, stepSize);
		}
		Condition c = new Condition(rng, inputs.length, state.length, stepSize);
		List<Integer> below = c.testedWith(tested);
		c.yes = randomOperation(depth - 1, below);
		c.no = randomOperation(depth - 1, below);
		return c;
	}

	/**
	 * Sets the tree and numbers its leaves, yes branches first.
	 */
	void setRoot(Operation op) {
		root = op;
		numLeaves = root.numberLeaves(0);
	}

	/**
	 * Walks the tree to a leaf and applies its change. While consolidating, each condition passed
	 * moves its threshold toward the value it tested.
	 */
	public void process() {
		if (recentPath == null) {
			recentPath = new ArrayList<Operation>();
		}
		for (Operation op : recentPath) {
			op.clearRecentUsage();
		}
		recentPath.clear();
		Operation leaf = root.walk(this);
		leaf.apply(this);
		currentLeaf = leaf.leafIndex;
		usageCount++;
	}

	void passed(Operation op) {
		recentPath.add(op);
	}

	/**
	 * Moves hidden element i by change, wrapping around to stay within 0..1.
	 */
	void moveState(int i, float change) {
		float f = state[i] + change;
		state[i] = f - (float) Math.floor(f);
	}

	/**
	 * A deep copy in which some tests and changes are drawn anew.
	 */
	public Decider copyMutate() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(this);
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			Decider copy = (Decider) ois.readObject();
			copy.root.mutate(copy.rng, MUTATION_PROBABILITY, copy.inputs.length, copy.state.length, copy.stepSize,
					new ArrayList<Integer>());
			return copy;
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public void centerState() {
		Arrays.fill(state, 0.5f);
	}

	public boolean prob(float p) {
		return rng.nextFloat() < p;
	}

	public Random getRng() {
		return rng;
	}

	public Operation getRoot() {
		return root;
	}

	public int getCurrentLeaf() {
		return currentLeaf;
	}

	public int getNumLeaves() {
		return numLeaves;
	}

	public int getUsageCount() {
		return usageCount;
	}

	public float getStateFract(int i) {
		return state[i];
	}

	public float getInputFract(int i) {
		return inputs[i];
	}

	public void setInputFract(int i, float f) {
		inputs[i] = f;
	}

	public int getNumInputs() {
		return inputs.length;
	}

	/**
	 * Keeps the values already there; conditions go on testing the elements they tested.
	 */
	public void setNumInputs(int n) {
		inputs = Arrays.copyOf(inputs, n);
	}

	public int getNumHiddenElements() {
		return state.length;
	}

	public int getNumElements() {
		return inputs.length + state.length;
	}

	public void setConsolidate(boolean consolidate) {
		this.consolidate = consolidate;
	}

	public boolean isConsolidate() {
		return consolidate;
	}
}
