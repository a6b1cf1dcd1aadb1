/*
 * Scores a Decider as the sum of scores from an audio-file simulation and a random-input
 * simulation. Each score multiplies the capped visit count, a rating of zero-node time around 0.5,
 * the share of steps that are not minimally short holds, the square root of median max gap over
 * run length, and traversal linearity.
 */
package decider.evolve;

import decider.analytics.AudioDataSimulation;
import decider.analytics.DeciderSimulationStats;
import decider.core.Decider;

import java.util.Random;

public class DeciderFitnessFunctionVersion3 implements FitnessFunction{
	AudioDataSimulation adsSound = AudioDataSimulation.newUsingAudioFile("/Users/someuser/Music/Audio/Loops/jungle breaks/action.wav", 200);
	AudioDataSimulation adsRand = new AudioDataSimulation(new Random(), 200, 10000, 0f);
	AudioDataSimulation adsZero = new AudioDataSimulation(200, 10000, 0f, new float[10000][200]);

	@Override
	public float evaluate(Decider d) {
		DeciderSimulationStats dss = adsSound.run(d);
		// A zero in any factor zeroes this run's score, for example a zero-node time outside 0.4
		// to 0.6.
		float fitnessSound = (float) Math.pow(Math.min(dss.getNodesVisited(),4000f), 1) * scaledDistance(dss.getTimeAtZeroNode(), 0.50f, 0.1f) * (dss.getTimeStepsRun() - dss.getNumMinimallyShortHolds())/dss.getTimeStepsRun() * (float)Math.pow(dss.getMedianMaxGapLength()/dss.getTimeStepsRun(), 0.5) * dss.getTraversalLinearity();
		dss = adsRand.run(d);
		float fitnessRand = (float) Math.pow(Math.min(dss.getNodesVisited(),4000f), 1) * scaledDistance(dss.getTimeAtZeroNode(), 0.5f, 0.1f) * (dss.getTimeStepsRun() - dss.getNumMinimallyShortHolds())/dss.getTimeStepsRun() * (float)Math.pow(dss.getMedianMaxGapLength()/dss.getTimeStepsRun(), 0.5) * dss.getTraversalLinearity();
		return fitnessRand + fitnessSound;
	}
	
	/**
	 * x=0.55 around 0.5 with width 0.1 gives 1-0.05/0.1=0.5.
	 */
	private float scaledDistance(float x, float centre, float maxDistance){
		if(x < centre - maxDistance){
			return 0f;
		}else if(x < centre){
			return  1f-(centre - x)/maxDistance;
		}else if(x > centre + maxDistance){
			return 0f;
		}else{
			return 1f-(x - centre)/maxDistance;
		}
	}

}
