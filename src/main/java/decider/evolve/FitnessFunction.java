/*
 * Contract for scoring a Decider as a single float.
 */
package decider.evolve;

import decider.core.Decider;

public interface FitnessFunction {	
	public float evaluate(Decider d);
}
