/*
 * Stand-in for Beads' gui.Slider, which no registry serves: a UGen whose output is the value
 * of a Swing slider, so that a Gain can take it as its gain.
 */
package net.beadsproject.beads.gui;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;

public class Slider extends UGen {

	private static final int STEPS = 1000;

	private final String name;
	private final float min, max;
	private volatile float value;
	private JComponent component;

	public Slider(AudioContext ac, String name, float min, float max, float value) {
		super(ac, 0, 1);
		this.name = name;
		this.min = min;
		this.max = max;
		this.value = value;
	}

	@Override
	public void calculateBuffer() {
		Arrays.fill(bufOut[0], value);
	}

	/**
	 * A vertical slider over min..max, labelled with the name; moving it sets the value.
	 */
	public JComponent getComponent() {
		if (component == null) {
			JSlider slider = new JSlider(JSlider.VERTICAL, 0, STEPS, Math.round((value - min) / (max - min) * STEPS));
			slider.addChangeListener(e -> value = min + (max - min) * slider.getValue() / STEPS);
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(new JLabel(name), BorderLayout.NORTH);
			panel.add(slider, BorderLayout.CENTER);
			component = panel;
		}
		return component;
	}
}
