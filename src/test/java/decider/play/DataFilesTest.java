package decider.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import decider.core.Decider;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.io.NonrealtimeIO;

import org.junit.Test;

import elsafen.BirdSoundEvent;
import elsafen.BreathSoundEvent;
import elsafen.CymbalSoundEvent;
import elsafen.GuitarSoundEvent;
import elsafen.JazzDrumSoundEvent;
import elsafen.SynthSoundEvent;

/**
 * The shipped files, read back from the repo root as the program reads them.
 */
public class DataFilesTest {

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
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream("scenes/__A_Winner"));
		XScene s = (XScene) ois.readObject();
		ois.close();
		int cells = 0;
		for (boolean[] event : s.getStateArray()) {
			for (boolean on : event) {
				cells += on ? 1 : 0;
			}
		}
		assertEquals(2 * SoundEventUtil.eventClasses.length, cells);
		AudioContext ac = new AudioContext(new NonrealtimeIO());
		for (int i = 0; i < 200; i++) {
			s.process(ac.out);
		}
		assertTrue(ac.out.getNumberOfConnectedUGens(0) > 0);
	}
}
