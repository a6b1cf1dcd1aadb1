/*
 * Scores a Decider from the audio-file simulation alone, using entropy, visits, traversal
 * linearity and how far the change ratio sits from 0.01.
 */
package decider.evolve;

import decider.analytics.AudioDataSimulation;
import decider.analytics.DeciderSimulationStats;
import decider.core.Decider;

import java.util.Random;

public class DeciderFitnessFunctionVersion4 implements FitnessFunction{
	AudioDataSimulation adsSound = AudioDataSimulation.newUsingAudioFile("/Users/someuser/Dropbox/DLab/Publications/ACALCI2015/Study/Tracks/performer_b.wav", 6);
	AudioDataSimulation adsRand = new AudioDataSimulation(new Random(), 200, 10000, 0f);
	AudioDataSimulation adsZero = new AudioDataSimulation(200, 10000, 0f, new float[10000][200]);

	@Override
	public float evaluate(Decider d) {
		float fitness = 0;

		DeciderSimulationStats dss = adsSound.run(d);

		float cr = dss.getData().changeRatio;
		float cf = 0;
		float target = 0.01f;
		// cf is the distance from target, normalised per side: 0.005 gives 0.5, 0.505 gives 0.5,
		// exactly 0.01 gives 0.
		if(cr < target){
			cf = (target - cr)/target;
		}else{
			cf = (cr - target)/(1f - target);
		}

		// The 100 keeps entropy counting when cf or visits are zero.
		fitness = dss.getData().entropy * (100f + dss.getData().nodesVisited * cf * dss.getData().traversalLinearity);

		return fitness;
	}

}
