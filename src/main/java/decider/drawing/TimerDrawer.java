package decider.drawing;

import decider.play.Timer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public class TimerDrawer extends JComponent {
	private static final long serialVersionUID = 1L;

	Timer t;
	float adjustedTime;

	public TimerDrawer(Timer t) {
		setTimer(t);
		Dimension d = new Dimension(400,20);
		setMinimumSize(d);
		setPreferredSize(d);
		setMaximumSize(d);
		// -1 means no time adjustment is pending.
		adjustedTime = -1f;
		// A new drawer always leaves its timer inactive.
		t.setActive(false);
	}
	
	/*
	 * Set the Timer to the given Timer, and set up the mouse interaction on the first call.
	 * */
	public void setTimer(Timer timer) {
		// The listeners act on whichever timer t holds when they fire, so one pair serves every
		// later call.
		t = timer;
		if (getMouseListeners().length > 0) return;
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// The toggle box is a square of side height - 10 at the left, so x is tested
				// against the height too.
				if (e.getX() > 5 && e.getX() < getHeight() - 5 
						&& e.getY() > 5 && e.getY() < getHeight() - 5) {
					t.setActive(!t.isActive());
					repaint();
				} else {
					// Any press outside the box starts a time adjustment, as a fraction of the
					// width.
					setAdjustedTime((float) e.getX() / getWidth());
				}
			}
			public void mouseReleased(MouseEvent e) {
				sendTime();
			}
		});

		addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// No-op
			}
			@Override
			public void mouseDragged(MouseEvent e) {
				setAdjustedTime((float) e.getX() / getWidth());
			}
		});
	}
	
	private void setAdjustedTime(float time){
		// Kept within 0..1.
		adjustedTime = Math.max(0f, Math.min(time, 1f));
	}

	/*
	 * Sends the adjusted time to the timer only once the mouse is released,
	 * rather than on every drag.
 	 * */
	private void sendTime() {
		// A press on the toggle box leaves this at -1, so the release sends nothing.
		if (adjustedTime != -1){
			t.setTime(adjustedTime);	
		}
		adjustedTime = -1;		
	}

	@Override
	public void paintComponent(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.black);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		if (t.isActive()) {
			g.setColor(Color.lightGray);
			g.fillRect(5, 5, getHeight() - 10, getHeight() - 10);
		}
		g.setColor(Color.black);
		g.drawRect(5, 5, getHeight() - 10, getHeight() - 10);
		int pos = (int) (t.getTime() * getWidth());
		g.drawLine(pos, 0, pos, getHeight());
		if (adjustedTime >= 0){
			g.setColor(Color.red);
			pos = (int) (adjustedTime * getWidth());
			g.drawLine(pos, 0, pos, getHeight());			
		}
	}
}
