/*
 * Initialises and plays two sound events on a non-realtime audio context, then checks exactly
 * which units feed each event's gain. The bell tinkle must be fed only by its compressor; the
 * oscillator delay must be fed by its filter and both delay taps. Both tests pass the same seeded
 * random tree of 36 elements to play().
 */
package cydavex;

import static org.junit.Assert.assertEquals;

import decider.core.Decider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.io.NonrealtimeIO;
import net.beadsproject.beads.data.Sample;
import net.beadsproject.beads.data.SampleManager;

import org.junit.Test;

public class SignalPathTest {

	AudioContext ac = new AudioContext(new NonrealtimeIO());
	Decider d = Decider.newRandomTree(6, 30, new Random(3), .05f);

	@Test
	public void bellTinklePassesThroughItsCompressor() throws Exception {
		// Stands in for the bell sample of the user's own library, before the class loads it.
		SampleManager.sample("belltinkle", new Sample("audio/Bells/Bells_004.wav"));
		LowBellTinkleSoundEvent event = new LowBellTinkleSoundEvent();
		event.init();
		event.play(ac.out, 0, d);
		// Comparing sets requires exactly these inputs, none extra and none missing, whatever the
		// order of connection.
		assertEquals(new HashSet<Object>(Arrays.asList(event.comp)), event.gain.getConnectedInputs());
	}

	@Test
	public void oscDelayPlaysTheFilterAndBothDelayTaps() {
		OscDelaySoundEvent event = new OscDelaySoundEvent();
		event.init();
		event.play(ac.out, 0, d);
		assertEquals(new HashSet<Object>(Arrays.asList(event.lpFilt, event.out1, event.out2)),
				event.gain.getConnectedInputs());
	}
}
