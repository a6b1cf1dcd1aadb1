/*
 * Scores a Decider by summing one score from an audio-file simulation and one from a random-input
 * simulation, applying the same formula to each run's stats.
 */
package decider.evolve;

import decider.analytics.AudioDataSimulation;
import decider.analytics.DeciderSimulationStats;
import decider.core.Decider;

import java.util.Random;

public class DeciderFitnessFunctionVersion2 implements FitnessFunction{
	AudioDataSimulation adsSound = AudioDataSimulation.newUsingAudioFile("/Users/someuser/Music/Audio/Recordings/Duo/performer_a.aif", 6);
	AudioDataSimulation adsRand = new AudioDataSimulation(new Random(), 6, 10000, 0f);

	@Override
	public float evaluate(Decider d) {
		DeciderSimulationStats dss = adsSound.run(d);
		// The 0.3 power flattens the visit term: 4000 visits, the cap, give about 12.0, against
		// 1.0 for a single visit.
		float fitnessSound = (float) Math.pow(Math.min(dss.getNodesVisited(),4000f), 0.3f) * scaledDistance(dss.getTimeAtZeroNode(), 0.50f, 0.1f) * (dss.getTimeStepsRun() - dss.getNumMinimallyShortHolds())/dss.getTimeStepsRun() * (float)Math.pow(dss.getMedianMaxGapLength()/dss.getTimeStepsRun(), 0.5);
		dss = adsRand.run(d);
		float fitnessRand = (float) Math.pow(Math.min(dss.getNodesVisited(),4000f), 0.3f) * scaledDistance(dss.getTimeAtZeroNode(), 0.5f, 0.1f) * (dss.getTimeStepsRun() - dss.getNumMinimallyShortHolds())/dss.getTimeStepsRun() * (float)Math.pow(dss.getMedianMaxGapLength()/dss.getTimeStepsRun(), 0.5);
		return fitnessRand + fitnessSound;
	}
	
	/**
	 * Returns 1 at centre, falling linearly to 0 at centre plus or minus maxDistance and staying 0
	 * beyond; x=0.45 against centre 0.5 and width 0.1 gives 0.5.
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
