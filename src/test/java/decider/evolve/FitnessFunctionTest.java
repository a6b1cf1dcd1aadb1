package decider.evolve;

import static org.junit.Assert.assertTrue;

import decider.analytics.AudioDataSimulationTest;
import decider.core.Decider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.sound.sampled.AudioFileFormat;

import org.junit.Test;

public class FitnessFunctionTest {

	/**
	 * The recordings the four versions read, at the paths their fields name.
	 */
	static final String[] RECORDINGS = { "/Users/someuser/Music/Audio/Recordings/Duo/performer_a.aif",
			"/Users/someuser/Music/Audio/Loops/jungle breaks/action.wav",
			"/Users/someuser/Dropbox/DLab/Publications/ACALCI2015/Study/Tracks/performer_b.wav" };

	@Test
	public void eachVersionScoresADeciderOnItsRecording() throws Exception {
		// what this test makes, in the order made; deleted in the reverse order.
		List<File> made = new ArrayList<File>();
		try {
			for (String path : RECORDINGS) {
				File file = new File(path);
				if (file.exists()) {
					continue;
				}
				List<File> folders = new ArrayList<File>();
				for (File f = file.getParentFile(); !f.exists(); f = f.getParentFile()) {
					folders.add(0, f);
				}
				for (File folder : folders) {
					assertTrue(folder.mkdir());
					made.add(folder);
				}
				AudioDataSimulationTest.writeGlide(file,
						path.endsWith(".aif") ? AudioFileFormat.Type.AIFF : AudioFileFormat.Type.WAVE);
				made.add(file);
			}
			FitnessFunction[] versions = { new DeciderFitnessFunctionVersion1(), new DeciderFitnessFunctionVersion2(),
					new DeciderFitnessFunctionVersion3(), new DeciderFitnessFunctionVersion4() };
			float fitness = 0;
			for (FitnessFunction version : versions) {
				fitness = version.evaluate(Decider.newRandomTree(6, 30, new Random(1), .05f));
				assertTrue(Float.isFinite(fitness) && fitness >= 0);
			}
			// Version4's entropy is above 0 once the decider visits more than one leaf.
			assertTrue(fitness > 0);
		} finally {
			for (int i = made.size() - 1; i >= 0; i--) {
				made.get(i).delete();
			}
		}
	}
}
