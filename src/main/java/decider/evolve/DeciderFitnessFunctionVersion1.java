/*
 * Scores a Decider by running it through an audio-file simulation and a random-input simulation,
 * then summing one score from each; both scores use the same product formula, with zero-node time
 * rated by scaledDistance.
 */
package decider.evolve;

import decider.analytics.AudioDataSimulation;
import decider.analytics.DeciderSimulationStats;
import decider.core.Decider;

import java.util.Random;

public class DeciderFitnessFunctionVersion1 implements FitnessFunction{
	AudioDataSimulation adsSound = AudioDataSimulation.newUsingAudioFile("/Users/someuser/Music/Audio/Recordings/Duo/performer_a.aif", 6);
	AudioDataSimulation adsRand = new AudioDataSimulation(new Random(), 6, 10000, 0f);

	@Override
	public float evaluate(Decider d) {
		DeciderSimulationStats dss = adsSound.run(d);
		// Visits above 4000 add nothing more, and the division by time steps acts on a float
		// product, so it never truncates.
		float fitnessSound = (float) Math.pow(Math.min(dss.getNodesVisited(),4000f), 2) * scaledDistance(dss.getTimeAtZeroNode(), 0.20f, 0.1f) * (dss.getTimeStepsRun() - dss.getNumMinimallyShortHolds())/dss.getTimeStepsRun() * (float)Math.pow(dss.getMedianMaxGapLength()/dss.getTimeStepsRun(), 0.5);
		dss = adsRand.run(d);
		float fitnessRand = (float) Math.pow(Math.min(dss.getNodesVisited(),4000f), 2) * scaledDistance(dss.getTimeAtZeroNode(), 0.20f, 0.1f) * (dss.getTimeStepsRun() - dss.getNumMinimallyShortHolds())/dss.getTimeStepsRun() * (float)Math.pow(dss.getMedianMaxGapLength()/dss.getTimeStepsRun(), 0.5);
		return fitnessRand + fitnessSound;
	}
	
	/**
	 * Triangular rating: 1 at centre, 0 at or beyond maxDistance away; x=0.25 with centre 0.2 and
	 * width 0.1 gives 1-0.05/0.1=0.5.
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
