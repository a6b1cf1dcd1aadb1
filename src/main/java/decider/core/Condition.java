package decider.core;

import java.util.Random;

/**
 * An inner node of a {@link Decider}'s tree: tests one element, an input or a hidden element,
 * against a threshold and goes on to the yes branch when the element is above it.
 */
public class Condition extends Operation {

	private static final long serialVersionUID = 1L;

	/**
	 * How far a consolidating decider moves a threshold toward the value tested.
	 */
	static final float CONSOLIDATION_RATE = 0.01f;

	boolean testsInput;
	int element;
	float threshold;
	private Operation yes, no;

	Condition(Operation yes, Operation no, Random rng, int numInputs, int numHiddenElements) {
		this.yes = yes;
		this.no = no;
		drawTest(rng, numInputs, numHiddenElements);
	}

	private void drawTest(Random rng, int numInputs, int numHiddenElements) {
		int e = rng.nextInt(numInputs + numHiddenElements);
		testsInput = e < numInputs;
		element = testsInput ? e : e - numInputs;
		threshold = rng.nextFloat();
	}

	@Override
	Operation walk(Decider d) {
		super.walk(d);
		float value = testsInput ? d.getInputFract(element) : d.getStateFract(element);
		boolean isYes = value > threshold;
		if (d.isConsolidate()) {
			threshold += (value - threshold) * CONSOLIDATION_RATE;
		}
		return (isYes ? yes : no).walk(d);
	}

	@Override
	void mutate(Random rng, float p, int numInputs, int numHiddenElements, float stepSize) {
		if (rng.nextFloat() < p) {
			drawTest(rng, numInputs, numHiddenElements);
		}
		yes.mutate(rng, p, numInputs, numHiddenElements, stepSize);
		no.mutate(rng, p, numInputs, numHiddenElements, stepSize);
	}

	@Override
	int numberLeaves(int next) {
		return no.numberLeaves(yes.numberLeaves(next));
	}

	public Operation getYesOperation() {
		return yes;
	}

	public Operation getNoOperation() {
		return no;
	}
}
