/*
 * Loads the data the program ships, by paths relative to the working directory, and checks it is
 * usable: the preferred deciders of six events, a serialized XScene, and thirty-one event classes
 * built through SoundEventUtil. Each playing test uses a context on NonrealtimeIO, so audio is
 * computed only when the test asks for it, either by calling process or by running the context for
 * a set time. A failure here points at a missing or changed file, not at the playing logic.
 */
package decider.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import decider.core.Decider;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Random;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.io.NonrealtimeIO;

import org.junit.Test;

import cydavex.BeatTwistSoundEvent;
import cydavex.ElasticKitSoundEvent;
import cydavex.FMMash2SoundEvent;
import cydavex.FMMashSoundEvent;
import cydavex.FilteredPentatonicTuba;
import cydavex.NoiseMashSoundEvent;
import cydavex.OscDelaySoundEvent;
import cydavex.OscbankSoundEvent;
import cydavex.OscbankSoundEvent2;
import cydavex.SoftPentatonicTuba;
import cydavex.StaccatoPentatonicTuba;
import cydavex.StewKitSoundEvent;
import cysarel.CucinaReduxSoundEvent;
import cysarel.FMMash3SoundEvent;
import cysarel.PegPianoReduxSoundEvent;
import cysarel.PlainToneEvent;
import cysarel.PlainToneEvent2;
import elsafen.BassClarinetSoundEvent;
import elsafen.BellSoundEvent;
import elsafen.BirdSoundEvent;
import elsafen.BreathSoundEvent;
import elsafen.CymbalSoundEvent;
import elsafen.GuitarSoundEvent;
import elsafen.CucinaSoundEvent;
import elsafen.JazzDrumSoundEvent;
import elsafen.PegPianoSoundEvent;
import elsafen.PotTapSoundEvent;
import elsafen.StringResSoundEvent;
import elsafen.SynthSoundEvent;
import elsafen.TimpaniSoundEvent;
import elsafen.TubaSoundEvent;

/**
 * The shipped files, read back from the repo root as the program reads them.
 */
public class DataFilesTest {

	/**
	 * Each of the six events must hand back a tree with exactly 256 leaves and 30 hidden elements;
	 * a null decider fails at getNumLeaves with a NullPointerException.
	 */
	@Test
	public void eachPreferredDeciderLoads() {
		DeciderSoundEvent[] events = { new BreathSoundEvent(), new BirdSoundEvent(), new CymbalSoundEvent(),
				new GuitarSoundEvent(), new JazzDrumSoundEvent(), new SynthSoundEvent() };
		for (DeciderSoundEvent event : events) {
			Decider d = event.getPreferredDecider();
			assertEquals(256, d.getNumLeaves());
			assertEquals(30, d.getNumHiddenElements());
		}
	}

	@Test
	public void startSceneLoadsAndPlays() throws Exception {
		// The relative path only resolves when the test runs from the repo root.
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream("scenes/__A_Winner"));
		XScene s = (XScene) ois.readObject();
		ois.close();
		// Counts every true cell in the scene's state array; the file must hold exactly two per
		// entry of SoundEventUtil.eventClasses, so with 40 classes it would need 80.
		int cells = 0;
		for (boolean[] event : s.getStateArray()) {
			for (boolean on : event) {
				cells += on ? 1 : 0;
			}
		}
		assertEquals(2 * SoundEventUtil.eventClasses.length, cells);
		// The scene is processed 200 times directly rather than by running the context; the final
		// check only proves that something was attached to channel 0 of ac.out along the way.
		AudioContext ac = new AudioContext(new NonrealtimeIO());
		for (int i = 0; i < 200; i++) {
			s.process(ac.out);
		}
		assertTrue(ac.out.getNumberOfConnectedUGens(0) > 0);
	}

	/**
	 * Every event but those reading the user's own sample library and the two empty templates.
	 */
	@Test
	public void eachEventWithShippedSamplesInitsAndPlays() {
		// Classes whose samples ship with the program; each must build and play without the user's
		// own sample library.
		Class<?>[] classes = { BeatTwistSoundEvent.class, ElasticKitSoundEvent.class, FMMash2SoundEvent.class,
				FMMashSoundEvent.class, FilteredPentatonicTuba.class, NoiseMashSoundEvent.class,
				OscDelaySoundEvent.class, OscbankSoundEvent.class, OscbankSoundEvent2.class,
				SoftPentatonicTuba.class, StaccatoPentatonicTuba.class, StewKitSoundEvent.class,
				CucinaReduxSoundEvent.class, FMMash3SoundEvent.class, PegPianoReduxSoundEvent.class,
				PlainToneEvent.class, PlainToneEvent2.class, BassClarinetSoundEvent.class, BellSoundEvent.class,
				BirdSoundEvent.class, BreathSoundEvent.class, CucinaSoundEvent.class, CymbalSoundEvent.class,
				GuitarSoundEvent.class, JazzDrumSoundEvent.class, PegPianoSoundEvent.class,
				PotTapSoundEvent.class, StringResSoundEvent.class, SynthSoundEvent.class,
				TimpaniSoundEvent.class, TubaSoundEvent.class };
		AudioContext ac = new AudioContext(new NonrealtimeIO());
		// A single decider is shared by all classes, so each event starts from the leaf where the
		// previous event's five steps left it.
		Decider d = Decider.newRandomTree(6, 30, new Random(1), .05f);
		for (Class<?> c : classes) {
			// asSubclass throws ClassCastException for a class that is not a DeciderSoundEvent; a
			// null event fails with the class's simple name as the message.
			DeciderSoundEvent event = SoundEventUtil.eventFromClass(c.asSubclass(DeciderSoundEvent.class));
			assertNotNull(c.getSimpleName(), event);
			// Each step advances the decider, plays at its current leaf, then runs 50 ms of audio
			// so the UGens the event attached actually compute samples.
			for (int i = 0; i < 5; i++) {
				d.process();
				event.play(ac.out, d.getCurrentLeaf(), d);
				ac.runForNMillisecondsNonRealTime(50);
			}
		}
	}
}
