/*
 * Steps a Decider once per input sample and outputs the mean sine of its first five state
 * fractions.
 */
package decider.play;

import decider.core.Decider;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;

/**
 * Simple method for running a decider.
 *
 */
public class DeciderUGen extends UGen {

	Decider d;
	
	public DeciderUGen(AudioContext context, Decider d) {
		super(context, 1, 1);
		this.d = d;
	}
	
	@Override
	public void calculateBuffer() {
		for(int i=0; i< bufferSize; i++){
			// Maps a sample from -1..1 to 0..1: 0 gives 0.5.
			d.setInputFract(0, (bufIn[0][i]+1.0f)*0.5f);
			d.process();
			float average = 0;
			int num = 5;
			for(int j=0; j< num; j++){
				average += Math.sin(d.getStateFract(j)*2*Math.PI);
			}
			average /= num;
			bufOut[0][i] = average;
		}
	}

}
