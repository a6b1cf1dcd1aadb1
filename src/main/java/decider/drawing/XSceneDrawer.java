/*
 * In full mode, edits an XScene as a grid of boolean cells with a strip of rotated event-class
 * names above it. A slider below sets the scene's Richter scale from 0 to 1. In compact mode it
 * shows only an empty framed 50 by 450 box. The grid reads the scene's state array on every paint
 * and mouse event and writes into that array directly. A press flips one cell, and a drag sets the
 * cells it crosses to the value the press chose, shared through turnon. setScene swaps the scene
 * the grid closures read.
 */
package decider.drawing;

import decider.play.DeciderSoundEvent;
import decider.play.Scene;
import decider.play.SoundEventUtil;
import decider.play.XScene;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class XSceneDrawer extends SceneDrawer {
	
	private XScene xs;
	/**
	 * Height in px of the rotated class-name strip, soundEventNames.
	 */
	private int nameTextHeight = 100;
	
	/**
	 * Value written by the last press and reused by drags, so one stroke sets every cell it
	 * crosses alike.
	 */
	boolean turnon;
	
	public XSceneDrawer(XScene scene){
		this(scene, false);
	}
	
	public XSceneDrawer(XScene scene, boolean compact){
		xs = scene;
		turnon = true;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		if (compact){
			JComponent xsd = new JComponent() {
				public void paintComponent(Graphics g) {
					g.setColor(Color.white);
					g.fillRect(0, 0, getWidth(), getHeight());

					g.setColor(Color.black);
					g.drawRect(0, 0, getWidth()-1, getHeight()-1);

				}
			};

			Dimension d = new Dimension(50, 450);
			xsd.setMinimumSize(d);
			xsd.setPreferredSize(d);
			xsd.setMaximumSize(d);
			
			add(xsd);
			
		}else{

			JComponent soundEventNames = new JComponent() {
				public void paintComponent(Graphics g) {
					Graphics2D g2d = (Graphics2D) g;
					g2d.setColor(Color.white);
					g2d.fillRect(0, 0, getWidth(), getHeight());

					g2d.setColor(Color.black);
					g2d.drawRect(0, 0, getWidth()-1, getHeight()-1);


					g2d.setFont(new Font("Courier", Font.PLAIN, 10));
					// One column per event class: 350 px with 7 classes gives 50 px columns.
					int boxWidth = getWidth() / SoundEventUtil.eventClasses.length;
					int i = 1;
					for (Class<? extends DeciderSoundEvent> eventClass : SoundEventUtil.eventClasses){
						// After rotating by -90 degrees, text runs bottom to top ending near the
						// column's right edge. The separator line lands as a vertical line at that
						// edge. The matching +90 degree rotation restores the transform for the
						// next class.
						g2d.rotate(((Math.PI) / -2));
						g2d.drawString(eventClass.getSimpleName(), -nameTextHeight + 5, i * boxWidth - 5);
						g2d.drawLine(-nameTextHeight, i*boxWidth, 0, i*boxWidth);
						g2d.rotate(Math.PI / 2);
						
						i++;
					}
				}
			};
			add(soundEventNames);

			JComponent xsd = new JComponent() {
				public void paintComponent(Graphics g) {
					g.setColor(Color.white);
					g.fillRect(0, 0, getWidth(), getHeight());

					g.setColor(Color.black);
					g.drawRect(0, 0, getWidth()-1, getHeight()-1);

					// The array is indexed [column][row], and it must have at least one column for
					// the sa[0] lookups.
					boolean sa[][] = xs.getStateArray();
					// Integer cell sizes: a 16-column array on 350 px gives 21 px cells and leaves
					// 14 px unused at the right.
					int width = getWidth() / sa.length;
					int height = getHeight() / sa[0].length;

					for (int i=0;i<sa.length;i++){
						for (int j=0;j<sa[i].length;j++){
							if (sa[i][j]){
								g.fillRect(i*width, j*height, width, height);
							}
						}
					}
					
					// Draw label if there is one.
					String name = xs.getName();
					if (name != null){
						g.setColor(Color.lightGray);
						g.drawString(name, 10, 20);
					}
					
				}
			};

			xsd.addMouseListener(new MouseAdapter(){
				public void mousePressed(MouseEvent e){
					boolean sa[][] = xs.getStateArray();
					// Divided by the integer cell size the grid is drawn with, so a press picks the
					// cell drawn under it.
					int x = e.getX() / (xsd.getWidth() / sa.length);
					int y = e.getY() / (xsd.getHeight() / sa[0].length);
					// Drops presses in the leftover margin: with 21 px cells and 16 columns, x
					// from 336 to 349 yields index 16.
					if (x < sa.length && x >= 0 && y < sa[0].length && y >= 0 ){
						// The new value is the inverse of the pressed cell, so a stroke starting
						// on a set cell clears cells.
						turnon = !sa[x][y];
						sa[x][y] = turnon;						
					}
				}
			});

			xsd.addMouseMotionListener(new MouseMotionListener(){
				public void mouseDragged(MouseEvent e){
					boolean sa[][] = xs.getStateArray();
					int x = e.getX() / (xsd.getWidth() / sa.length);
					int y = e.getY() / (xsd.getHeight() / sa[0].length);
					if (x < sa.length && x >= 0 && y < sa[0].length && y >= 0 ){
						sa[x][y] = turnon;
					}
				}
				
				public void mouseMoved(MouseEvent e){
				}
			});

			add(xsd);

			JSlider richter = new JSlider(0, 100);
			richter.addChangeListener(new ChangeListener(){
				@Override
				public void stateChanged(ChangeEvent e) {
					// Maps the slider range 0..100 to 0..1, so 50 sets 0.5.
					xs.setRichterScale(((float)richter.getValue()) / 100);
				}
			});
			add(richter);

			Dimension d = new Dimension(350, 350);
			xsd.setMinimumSize(d);
			xsd.setPreferredSize(d);
			xsd.setMaximumSize(d);

			d = new Dimension(350, nameTextHeight);
			soundEventNames.setMinimumSize(d);
			soundEventNames.setPreferredSize(d);
			soundEventNames.setMaximumSize(d);
		}
	}
	
	public void setScene(Scene s){
		// Only swaps the reference; the grid and the slider read the new scene on their next event
		// or paint.
		xs = (XScene)s;
	}
}
