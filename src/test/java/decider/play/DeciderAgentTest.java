/*
 * Builds DeciderAgent the way the program does and checks it end to end: analysed segments and
 * timeSignal values must reach the decider's inputs, a feature frame must map into the input
 * array, and scenes must change by direct set, by queue flip and by timer. The public helpers
 * agent and scene are shared with other tests. Every test uses its own non-realtime context, so
 * time passes only through runForNMillisecondsNonRealTime.
 */
package decider.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import decider.core.Decider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.beadsproject.beads.analysis.Analyzer;
import net.beadsproject.beads.analysis.FeatureExtractor;
import net.beadsproject.beads.analysis.FeatureFrame;
import net.beadsproject.beads.analysis.featureextractors.Frequency;
import net.beadsproject.beads.analysis.featureextractors.MFCC;
import net.beadsproject.beads.analysis.featureextractors.Power;
import net.beadsproject.beads.analysis.featureextractors.SpectralCentroid;
import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.io.NonrealtimeIO;
import net.beadsproject.beads.data.Buffer;
import net.beadsproject.beads.ugens.WavePlayer;

import org.junit.Test;

public class DeciderAgentTest {

	/**
	 * An agent as DeciderMusebot builds it, on a non-realtime context whose analyser hears a sine.
	 */
	public static DeciderAgent agent(AudioContext ac, Scene scene) {
		List<Class<? extends FeatureExtractor<?, ?>>> extractors = Arrays.asList(SpectralCentroid.class,
				Frequency.class, Power.class, MFCC.class);
		Analyzer analyzer = new Analyzer(ac, new ArrayList<Class<? extends FeatureExtractor<?, ?>>>(extractors));
		// The analyser hears a 440 Hz sine that is not wired to the output; updateFrom(ac.out)
		// makes it compute whenever ac.out is processed.
		analyzer.listenTo(new WavePlayer(ac, 440, Buffer.SINE));
		analyzer.updateFrom(ac.out);
		return new DeciderAgent(scene, ac.out, analyzer);
	}

	/**
	 * Each call makes a new XScene, so the identity checks below can tell scenes apart.
	 */
	public static XScene scene(long seed) {
		XScene s = new XScene();
		s.setDecider(Decider.newRandomTree(6, 30, new Random(seed), .05f));
		return s;
	}

	@Test
	public void analysedSegmentsDriveTheSceneAndItsEvents() {
		AudioContext ac = new AudioContext(new NonrealtimeIO());
		XScene s = scene(1);
		// Turning on every cell lets whichever leaf is reached play its events, which the
		// connected-UGen check at the end depends on.
		for (boolean[] event : s.getStateArray()) {
			Arrays.fill(event, true);
		}
		DeciderAgent da = agent(ac, s);
		// These two values must come back unchanged as inputs 0 and 1.
		da.timeSignal(.25f, .5f);
		ac.runForNMillisecondsNonRealTime(2000);
		Decider d = s.getDecider();
		// Two seconds of audio must drive the decider more than 50 times.
		assertTrue(d.getUsageCount() > 50);
		assertEquals(.25f, d.getInputFract(0), 0);
		assertEquals(.5f, d.getInputFract(1), 0);
		// 440 Hz is MIDI note 69.
		assertEquals(69 / 127f, d.getInputFract(3), .02f);
		// The test passes unless every one of the 30 hidden elements reads exactly .5, showing the
		// inputs moved the state.
		float[] state = new float[30];
		for (int i = 0; i < 30; i++) {
			state[i] = d.getStateFract(i);
		}
		float[] centred = new float[30];
		Arrays.fill(centred, .5f);
		assertNotEquals(Arrays.toString(centred), Arrays.toString(state));
		assertTrue(ac.out.getNumberOfConnectedUGens(0) > 1);
	}

	@Test
	public void frameWithoutMfccKeepsThoseSlots() {
		// Eight input slots; the frame carries only Power, so the expected result shows .05 power
		// landing in slot 4 as .5 while slots 5 to 7, with no MFCC to fill them, keep .1, .2 and
		// .3.
		float[] data = { 0, 0, 0, 0, 0, .1f, .2f, .3f };
		FeatureFrame ff = new FeatureFrame(0, 10);
		ff.add(Power.class.getSimpleName(), .05f);
		DeciderAgent.getInputDataFromFeatures(ff, data);
		assertArrayEquals(new float[] { 0, 0, 0, 0, .5f, .1f, .2f, .3f }, data, 1e-6f);
	}

	@Test
	public void listenersSeeSetAndFlippedScenes() {
		AudioContext ac = new AudioContext(new NonrealtimeIO());
		DeciderAgent da = agent(ac, scene(2));
		List<Scene> seen = new ArrayList<Scene>();
		// Records every scene the listener is told about, in order.
		da.addSceneChangeListener(seen::add);
		XScene loaded = scene(3);
		// setCurrentScene notifies once; the first flip takes the queued scene and notifies again;
		// the second flip, with the queue empty, neither notifies nor changes the scene.
		da.setCurrentScene(loaded);
		assertSame(loaded, da.getCurrentScene());
		XScene queued = scene(4);
		da.addSceneToQueue(queued);
		da.flipToNextScene();
		da.flipToNextScene();
		assertEquals(Arrays.asList(loaded, queued), seen);
		assertSame(queued, da.getCurrentScene());
	}

	@Test
	public void elapsedTimerFlipsToTheQueuedScene() {
		AudioContext ac = new AudioContext(new NonrealtimeIO());
		DeciderAgent da = agent(ac, scene(5));
		XScene queued = scene(6);
		da.addSceneToQueue(queued);
		// Within 200 ms from the start the queued scene is not taken; once the timer reads 1.5,
		// the next 200 ms flip to it and the timer reads under 1 again.
		ac.runForNMillisecondsNonRealTime(200);
		assertTrue(da.getCurrentScene() != queued);
		da.getTimer().setTime(1.5f);
		ac.runForNMillisecondsNonRealTime(200);
		assertSame(queued, da.getCurrentScene());
		assertTrue(da.getTimer().getTime() < 1);
	}
}
