/*
 * Runs AudioDataSimulation over frame data, either generated from a seeded random source or
 * analysed from a recording, and checks the step counts and leaf figures in the
 * DeciderSimulationStats it returns. runOnARecording first writes a sine glide into a temporary
 * folder, so the analysed frequency slot can be checked to rise over the file.
 */
package decider.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import decider.core.Decider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioDataSimulationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void runOnRandomData() {
		AudioDataSimulation ads = new AudioDataSimulation(new Random(1), 6, 1000, .25f);
		Decider d = Decider.newRandomTree(6, 30, new Random(2), .05f);
		DeciderSimulationStats s = ads.run(d);
		// frames after frame 250 are recorded, with consolidation off again.
		assertEquals(749, s.getTimeStepsRun());
		assertFalse(d.isConsolidate());
		// The upper bound of 256 is the leaf count of a random tree of depth 8.
		assertTrue(s.getNodesVisited() > 1 && s.getNodesVisited() <= 256);
		// process() ran on all 1000 frames, including those before recording started, since the
		// usage count counts every call.
		assertEquals(1000, d.getUsageCount());
	}

	/**
	 * Writes two seconds of a sine gliding from 200 Hz to 2 kHz.
	 */
	public static void writeGlide(File file, AudioFileFormat.Type type) throws IOException {
		float rate = 44100;
		int n = (int) (2 * rate);
		// Two bytes per 16-bit mono sample, in the little-endian order that the AudioFormat below
		// declares.
		ByteBuffer bytes = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
		double phase = 0;
		for (int i = 0; i < n; i++) {
			// The phase is accumulated sample by sample rather than taken as frequency times time,
			// so the frequency rises linearly from 200 Hz toward 2 kHz without phase jumps.
			phase += 2 * Math.PI * (200 + 1800.0 * i / n) / rate;
			// An amplitude of 16000 stays well inside the signed 16-bit range.
			bytes.putShort((short) (Math.sin(phase) * 16000));
		}
		AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
		// The stream length n is counted in frames, which is one 16-bit sample each here.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes.array()), format, n), type, file);
	}

	@Test
	public void runOnARecording() throws Exception {
		File wav = folder.newFile("glide.wav");
		writeGlide(wav, AudioFileFormat.Type.WAVE);

		AudioDataSimulation ads = AudioDataSimulation.newUsingAudioFile(wav.getPath(), 6);
		assertNotNull(ads);
		int frames = ads.simulationData.length;
		assertTrue(frames > 50);
		// the frequency slot follows the glide.
		assertTrue(ads.simulationData[frames - 5][3] > ads.simulationData[5][3] + .2f);
		DeciderSimulationStats s = ads.run(Decider.newRandomTree(6, 30, new Random(3), .05f));
		// Here every frame but one becomes a recorded step, whereas the random run skips its first
		// quarter.
		assertEquals(frames - 1, s.getTimeStepsRun());
		assertTrue(s.getNodesVisited() >= 1);
	}
}
