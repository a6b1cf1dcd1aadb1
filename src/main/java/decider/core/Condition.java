package decider.core;

import java.util.ArrayList;
import java.util.List;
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
	int testedElement;
	float threshold;
	Operation yes, no;

	Condition(Random rng, int numInputs, int numHiddenElements, float stepSize) {
		drawTest(rng, numInputs, numHiddenElements, stepSize);
	}

	/**
	 * The threshold keeps a step away from 0 and 1, so that a hidden element moved by steps
	 * from 0.5 and wrapping around crosses it.
	 */
	private void drawTest(Random rng, int numInputs, int numHiddenElements, float stepSize) {
		int e = rng.nextInt(numInputs + numHiddenElements);
		testsInput = e < numInputs;
		testedElement = testsInput ? e : e - numInputs;
		threshold = stepSize + rng.nextFloat() * (1 - 2 * stepSize);
	}

	@Override
	Operation walk(Decider d) {
		super.walk(d);
		float value = testsInput ? d.getInputFract(testedElement) : d.getStateFract(testedElement);
		boolean isYes = value > threshold;
		if (d.isConsolidate() && !Float.isNaN(value)) {
			threshold += (value - threshold) * CONSOLIDATION_RATE;
		}
		return (isYes ? yes : no).walk(d);
	}

	/**
	 * The hidden elements tested above and by this condition.
	 */
	List<Integer> testedWith(List<Integer> tested) {
		List<Integer> result = new ArrayList<Integer>(tested);
		if (!testsInput) {
			result.add(testedElement);
		}
		return result;
	}

	@Override
	void mutate(Random rng, float p, int numInputs, int numHiddenElements, float stepSize, List<Integer> tested) {
		if (rng.nextFloat() < p) {
			drawTest(rng, numInputs, numHiddenElements, stepSize);
		}
		List<Integer> below = testedWith(tested);
		yes.mutate(rng, p, numInputs, numHiddenElements, stepSize, below);
		no.mutate(rng, p, numInputs, numHiddenElements, stepSize, below);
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
