/*
 * Hosts a DeciderAgentDrawer in a vertically padded panel and, through draw, shows it in its own
 * fixed-size window that a background thread repaints every 200 ms so the display follows the
 * agent while it runs.
 */
package decider.drawing;

import decider.play.DeciderAgent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ControlPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private DeciderAgent da;
	private int index;
	private JPanel daPanel;
	
	public ControlPanel(DeciderAgent deciderAgent){
		da = deciderAgent;
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		
		daPanel = new JPanel();
		daPanel.setLayout(new BoxLayout(daPanel,BoxLayout.X_AXIS));
		daPanel.add(Box.createHorizontalStrut(10));
		daPanel.add(new DeciderAgentDrawer(da));
		

		add(Box.createVerticalStrut(10));
		add(daPanel);
		add(Box.createVerticalStrut(10));
	}
	
	public static ControlPanel draw(DeciderAgent deciderAgent){
		final ControlPanel cp = new ControlPanel(deciderAgent);
		final JFrame f = new JFrame();
		f.setResizable(false);
		f.setContentPane(cp);
		f.pack();
		f.setVisible(true);
		
		// This is a daemon thread, so the endless repaint loop does not keep the JVM alive once
		// the other threads end; an interrupted sleep is only printed, and the loop carries on.
		Thread t = new Thread(){
			public void run(){
				while(true){
					f.repaint();
					try{
						sleep(200);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		
		return cp;
	}
	
	
	
}
