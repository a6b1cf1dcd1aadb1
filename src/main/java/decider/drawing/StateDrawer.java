/*
 * Paints one bar per Decider element, inputs first and then hidden elements, each bar as tall as
 * its state fraction of the component height. draw() puts a drawer in a frame, toggles the
 * Decider's consolidate flag on the space key, and starts a daemon thread. That thread repaints
 * once a second so the bars follow the changing state.
 */
package decider.drawing;

import decider.core.Decider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JFrame;

/*
 * Draws the Decider's input and hidden element states as a bar graph.
 * */
public class StateDrawer extends JComponent {
	
	private static final long serialVersionUID = 1L;
	private Decider d;
	
	public StateDrawer(Decider dec){
		d = dec;
		
		Dimension dim = new Dimension(300, 50);
		setMinimumSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);		
	}

	@Override
	public void paintComponent(Graphics g){
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Integer width per bar: 300 px with 7 elements gives 42, leaving 6 px empty at the right.
		int step = getWidth() / d.getNumElements();
		
		int stateHeight;
		int x = 0;
		g.setColor(Color.lightGray);
		
		for (int i=0;i<d.getNumInputs();i++){
			stateHeight = (int)(d.getInputFract(i)*getHeight());
			// Bars grow up from the bottom edge; x carries the slot index across both loops, so
			// hidden bars follow the inputs.
			g.fillRect(x++ * step, getHeight() - stateHeight, step, stateHeight);
		}
		
		for (int i=0;i<d.getNumHiddenElements();i++){
			stateHeight = (int)(d.getStateFract(i)*getHeight());
			g.fillRect(x++ * step, getHeight() - stateHeight, step, stateHeight);
		}
		
		g.setColor(Color.black);
		g.drawRect(0, 0, getWidth()-1, getHeight()-1);
	}
	
	/*
	 * Show this drawer in a JFrame. Return the drawer.
	 * */
	public static StateDrawer draw(Decider d){
		final StateDrawer dr = new StateDrawer(d);
		JFrame f = new JFrame();
		f.getContentPane().add(dr);
		f.setSize(500, 200);
		f.setVisible(true);
		
		// The listener is on the frame, so it only sees keys while the frame has focus.
		f.addKeyListener(new KeyListener(){

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE){
					d.setConsolidate(!d.isConsolidate());
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {}

			@Override
			public void keyTyped(KeyEvent e) {}			
		});
		
		Thread t = new Thread(){
			public void run(){
				while (true){
					dr.repaint();
					try{
						sleep(1000);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}			
		};
		// Daemon so the endless repaint loop does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		
		return dr;
	}
	
	public void setDecider(Decider newD){
		d = newD;
		repaint();
	}
}
