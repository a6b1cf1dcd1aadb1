/*
 * Checks that DeciderUGen processes its decider once per input sample and outputs a value derived
 * from the hidden state. The recorded input is replayed sample by sample into a copy of the
 * decider, and each expected value is rebuilt from that copy's state.
 */
package decider.play;

import static org.junit.Assert.assertEquals;

import decider.core.Decider;
import decider.core.DeciderTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.Bead;
import net.beadsproject.beads.core.io.NonrealtimeIO;
import net.beadsproject.beads.data.Buffer;
import net.beadsproject.beads.ugens.WavePlayer;

import org.junit.Test;

public class DeciderUGenTest {

	@Test
	public void eachSampleProcessesTheDeciderOnce() throws Exception {
		AudioContext ac = new AudioContext(new NonrealtimeIO());
		// five hidden elements, all moved by the leaves.
		Decider d = Decider.newRandomTree(6, 5, new Random(8), .05f);
		// The copy must start in the same state as d, or the per-sample comparison drifts from the
		// first sample.
		Decider byHand = DeciderTest.roundTrip(d);
		WavePlayer sine = new WavePlayer(ac, 440, Buffer.SINE);
		DeciderUGen u = new DeciderUGen(ac, d);
		u.addInput(sine);
		ac.out.addInput(u);
		List<float[]> ins = new ArrayList<float[]>();
		List<float[]> outs = new ArrayList<float[]>();
		// Both buffers are cloned after every frame because their arrays are overwritten on the
		// next one.
		ac.invokeAfterEveryFrame(new Bead() {
			@Override
			protected void messageReceived(Bead message) {
				ins.add(sine.getOutBuffer(0).clone());
				outs.add(u.getOutBuffer(0).clone());
			}
		});
		ac.runForNMillisecondsNonRealTime(100);

		int samples = 0;
		float in = 0;
		for (int frame = 0; frame < ins.size(); frame++) {
			for (int i = 0; i < ac.getBufferSize(); i++) {
				in = ins.get(frame)[i];
				// Maps the sine's -1..1 into 0..1: -1 gives 0, 0 gives .5 and 1 gives 1.
				byHand.setInputFract(0, (in + 1) / 2);
				byHand.process();
				float average = 0;
				// Mean of sin(2π·state) over the five elements; a state of .25 gives sin(π/2) = 1
				// and adds .2.
				for (int j = 0; j < 5; j++) {
					average += Math.sin(byHand.getStateFract(j) * 2 * Math.PI) / 5;
				}
				assertEquals(average, outs.get(frame)[i], 1e-5);
				samples++;
			}
		}
		// One use per sample seen, so the UGen processed nothing beyond what was recorded.
		assertEquals(samples, d.getUsageCount());
		// After the run, input 0 holds the last sample's mapped value.
		assertEquals((in + 1) / 2, d.getInputFract(0), 0);
	}
}
