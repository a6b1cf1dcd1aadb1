/*
 * Builds one row of gain sliders, one for each class in SoundEventUtil.eventClasses, read
 * reflectively from each class's staticGain field. createAndShow puts the row in a fixed-size
 * window.
 */
package decider.drawing;

import decider.play.SoundEventUtil;

import java.lang.reflect.Field;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.gui.Slider;

public class SoundEventSliders extends JPanel{
	public SoundEventSliders(AudioContext ac){
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		for(int i = 0; i < SoundEventUtil.eventClasses.length; i++){
			try {
				// each event class keeps its gain slider in a public static field, created here on first use
				Field f = SoundEventUtil.eventClasses[i].getField("staticGain");
				// A slider that already exists is kept along with its setting. A class without the
				// field, or with a non-Slider value in it, is printed and skipped while the rest
				// still load.
				Slider staticGain = (Slider) f.get(null);
				if(staticGain == null){
					staticGain = new Slider(ac, SoundEventUtil.eventClasses[i].getSimpleName(), 0, 2, 1);
				}
				f.set(null, staticGain);
				add(staticGain.getComponent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void createAndShow(AudioContext ac){
		JFrame f = new JFrame();
		f.add(new SoundEventSliders(ac));
		f.pack();
		f.setResizable(false);
		f.setVisible(true);
	}
}
