/*
 * Shows one button per sound event type, laid out along the axis given to the constructor.
 * Clicking a button passes that type's class to the listener, which decides what to do with it.
 */
package decider.drawing;

import decider.play.DeciderSoundEvent;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import elsafen.BirdSoundEvent;
import elsafen.CymbalSoundEvent;
import elsafen.GuitarSoundEvent;
import elsafen.JazzDrumSoundEvent;
import elsafen.StringResSoundEvent;
import elsafen.TimpaniSoundEvent;

public class DeciderSoundEventManagerPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	DeciderSoundEventManagerPanelListener listener;
	public DeciderSoundEventManagerPanel(DeciderSoundEventManagerPanelListener llistener, int orientation) {
		listener = llistener;
		setLayout(new BoxLayout(this, orientation));
		
		// Each type is instantiated once here only to obtain its class.
		add("Bird", new BirdSoundEvent().getClass());
		add("Cymbal", new CymbalSoundEvent().getClass());
		add("Guitar", new GuitarSoundEvent().getClass());
		add("Jazz Drums", new JazzDrumSoundEvent().getClass());
		add("String Res", new StringResSoundEvent().getClass());
		add("Timpani", new TimpaniSoundEvent().getClass());
	}
	
	/**
	 * Overloads Container.add with a Class argument; the call add(b) below is the inherited one
	 * that places the button.
	 */
	private void add(String name, final Class<? extends DeciderSoundEvent> cclass){
		JButton b = new JButton(name);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.setSoundEvent(cclass);
			}
		});
		b.setPreferredSize(new Dimension(100, 20));
		add(b);
	}
}
