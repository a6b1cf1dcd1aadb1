/*
 * Replays rows of input values into a Decider and collects statistics on which leaves it visits;
 * the rows are either random or taken from an offline audio analysis. Each row feeds one process()
 * step. Consolidation is on from the start and switched off at stopAdaptingTime, and only steps
 * after that point are counted. The constructors fix the data and the stop time, and run() or
 * runRandomStartTime() replays that data against a given decider.
 */
package decider.analytics;

import decider.core.Decider;
import decider.play.DeciderAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.beadsproject.beads.analysis.Analyzer;
import net.beadsproject.beads.analysis.FeatureExtractor;
import net.beadsproject.beads.analysis.FeatureFrame;
import net.beadsproject.beads.analysis.FeatureTrack;
import net.beadsproject.beads.analysis.featureextractors.Frequency;
import net.beadsproject.beads.analysis.featureextractors.MFCC;
import net.beadsproject.beads.analysis.featureextractors.Power;
import net.beadsproject.beads.analysis.featureextractors.SpectralCentroid;
import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.data.Sample;
import net.beadsproject.beads.events.AudioContextStopTrigger;
import net.beadsproject.beads.ugens.SamplePlayer;

public class AudioDataSimulation {

	public float[][] simulationData;
	/**
	 * Absolute row index after which consolidation is switched off and leaf visits start being
	 * recorded.
	 */
	int stopAdaptingTime;
	
	public AudioDataSimulation(Random rng, int numInputs, int duration, float stopAdaptingTimeFract){
		// The fraction of the duration is truncated: 0.25 of 1000 rows gives 250.
		stopAdaptingTime = (int)(stopAdaptingTimeFract * duration);
		simulationData = randomData(rng, duration, numInputs);
	}
	
	public AudioDataSimulation(int numInputs, int duration, float stopAdaptingTimeFract, float[][] data){
		stopAdaptingTime = (int)(stopAdaptingTimeFract * duration);
		simulationData = data;
	}
	
	/**
	 * Each value is uniform in [0, 1); rows are time steps and columns are inputs.
	 */
	public static float[][] randomData(Random rng, int length, int numInputs){
		float[][] newData = new float[length][numInputs];
		for(int i = 0; i < length; i++){
			for(int j = 0; j < numInputs; j++){
				newData[i][j] = rng.nextFloat();
			}
		}
		return newData;
	}
	
	public DeciderSimulationStats run(Decider d){
		DeciderSimulationStats stats = new DeciderSimulationStats(d);
		d.centerState();
		d.setConsolidate(true);
		int length = simulationData.length;
		for(int i = 0; i < length; i++){
			// Each row needs at least d.getNumInputs() entries, or the array access throws.
			for(int j = 0; j < d.getNumInputs(); j++){
				d.setInputFract(j, simulationData[i][j]);
			}
			d.process();
			// The step at stopAdaptingTime is still processed with consolidation on; with
			// stopAdaptingTime 250 and 1000 rows, steps 251 to 999, 749 in all, are recorded.
			if(i == stopAdaptingTime){
				d.setConsolidate(false);
			}
			if(i > stopAdaptingTime){
				stats.notifyNodeEvent(d.getCurrentLeaf());
			}
		}
		stats.doStats();
		return stats;
	}
	
	public DeciderSimulationStats runRandomStartTime(Decider d){
		DeciderSimulationStats stats = new DeciderSimulationStats(d);
		d.centerState();
		d.setConsolidate(true);
		
		// Uses Math.random rather than a seeded Random, so the start differs between calls; for
		// 1000 rows it falls in 0..499, and exactly 500 steps run, ending by row 998 at the
		// latest.
		int randomStartTime = (int)(Math.random() * simulationData.length / 2.0);
		
		int length = simulationData.length / 2;
		for(int i = randomStartTime; i < randomStartTime + length; i++){
			for(int j = 0; j < d.getNumInputs(); j++){
				d.setInputFract(j, simulationData[i][j]);
			}
			d.process();
			// stopAdaptingTime is compared with the absolute row index, so if the random start
			// lies past it, consolidation stays on and every step is recorded.
			if(i == stopAdaptingTime){
				d.setConsolidate(false);
			}
			if(i > stopAdaptingTime){
				stats.notifyNodeEvent(d.getCurrentLeaf());
			}
		}
		stats.doStats();
		return stats;
	}

	public static AudioDataSimulation newUsingAudioFile(String fileName, int numInputs) {

		try {
			
			Sample s = new Sample(fileName);
			AudioContext ac = new AudioContext();
			List<Class<? extends FeatureExtractor<?, ?>>> extractors = new ArrayList<Class<? extends FeatureExtractor<?,?>>>();
			extractors.add(SpectralCentroid.class);
			extractors.add(Frequency.class);
			extractors.add(Power.class);
			extractors.add(MFCC.class);

			Analyzer analyzer = new Analyzer(ac, extractors);
			SamplePlayer sp = new SamplePlayer(ac, s);
			analyzer.listenTo(sp);
			analyzer.updateFrom(ac.out);
			// The kill listener stops the context when the sample finishes, and the run is
			// non-real-time, so the analysis covers the sample's length without waiting on the
			// clock.
			sp.setKillListener(new AudioContextStopTrigger(ac));
			ac.runForNMillisecondsNonRealTime(s.getLength());
			
			FeatureTrack features = analyzer.getResults().get("Low Level");
			
			int count = 0;
			int length = features.getNumberOfFrames();
			// There is one row per analysed frame, and each row is at least 8 wide whatever
			// numInputs is.
			float[][] simulationData = new float[length][Math.max(numInputs, 8)];
			
			for(FeatureFrame ff: features){
				DeciderAgent.getInputDataFromFeatures(ff, simulationData[count]);
				for(int i = 0; i < simulationData[count].length; i++){

				}
				count++;
			}
			
			// A stop fraction of 0 makes stopAdaptingTime 0, so in run() only the first frame
			// adapts and every later frame is counted.
			AudioDataSimulation ads = new AudioDataSimulation(6, length, 0, simulationData);
			return ads;
			
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not analyse " + fileName, e);
		}
	}
		
}
