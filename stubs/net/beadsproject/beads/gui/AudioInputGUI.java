/*
 * Stand-in for Beads' gui.AudioInputGUI, which no registry serves: an Analyzer on the audio
 * context's input, updated from ac.out, and a small window showing its latest values.
 */
package net.beadsproject.beads.gui;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

import net.beadsproject.beads.analysis.Analyzer;
import net.beadsproject.beads.analysis.FeatureExtractor;
import net.beadsproject.beads.analysis.FeatureFrame;
import net.beadsproject.beads.core.AudioContext;

public class AudioInputGUI {

	private final Analyzer analyzer;
	private final JLabel readout = new JLabel();

	private AudioInputGUI(AudioContext ac, List<Class<? extends FeatureExtractor<?, ?>>> extractors) {
		analyzer = new Analyzer(ac, extractors);
		analyzer.listenTo(ac.getAudioInput());
		analyzer.updateFrom(ac.out);
		readout.setPreferredSize(new Dimension(600, 120));
		// polled rather than listened to, so that nothing runs on the audio thread for it.
		new Timer(200, e -> {
			FeatureFrame ff = analyzer.getLastLowLevelFrame();
			if (ff != null) {
				readout.setText(describe(ff));
			}
		}).start();
	}

	private static String describe(FeatureFrame ff) {
		StringBuilder sb = new StringBuilder("<html>");
		for (String key : Collections.list(ff.keys())) {
			Object v = ff.get(key);
			sb.append(key).append(": ")
					.append(v instanceof float[] ? Arrays.toString((float[]) v) : String.valueOf(v)).append("<br>");
		}
		return sb.toString();
	}

	public static AudioInputGUI createAndShow(AudioContext ac, List<Class<? extends FeatureExtractor<?, ?>>> extractors) {
		AudioInputGUI gui = new AudioInputGUI(ac, extractors);
		JFrame f = new JFrame("Audio Input");
		f.add(gui.readout);
		f.pack();
		f.setVisible(true);
		return gui;
	}

	public Analyzer getAnalyzer() {
		return analyzer;
	}
}
