/*
 * Shows a SplitScene as a name header above a strip 400 px tall. Each event in the strip is a
 * horizontal line drawn at its fraction of the strip's height. Mouse input on the strip edits the
 * scene. A double-click adds an event, and a plain left press near a line starts a drag. During
 * the drag a red preview line follows the mouse, and moveEvent commits the new position on
 * release. Any other press opens a menu to replace or remove an event. The press, drag, release
 * and paint handlers share selectedSource and selectedCurrent, and setScene swaps the scene that
 * all of them read.
 */
package decider.drawing;

import decider.play.DeciderSoundEvent;
import decider.play.Scene;
import decider.play.SoundEventUtil;
import decider.play.SplitScene;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import elsafen.StringResSoundEvent;

/*
 * Shows a SplitScene in a compacted form: a name header above a vertical
 * strip of events.
 * */
public class SplitSceneDrawerCompact extends SceneDrawer {
	private static final long serialVersionUID = 1L;
	SplitScene s;
	/**
	 * Holds the interval value of the event being dragged, or -1 when no drag is pending; paint
	 * and mouseReleased both test for -1.
	 */
	float selectedSource = -1;
	/**
	 * Drag position as a fraction 0..1 of the strip height, drawn as the red line only while
	 * selectedSource is set.
	 */
	float selectedCurrent;
	JComponent eventSplit;
	/**
	 * Picks a width of 30 instead of 100 for both the header and the strip.
	 */
	boolean narrow;
	
	private static final Font font = new Font("courier", Font.PLAIN, 9);
	
	public SplitSceneDrawerCompact(SplitScene ss) {
		this(ss, false);
	}

	public SplitSceneDrawerCompact(SplitScene ss, boolean isNarrow) {
		s = ss;
		narrow = isNarrow;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JComponent header = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(Color.black);
				g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				if (s.getName() != null) {
					g.setFont(font);
					g.drawString(s.getName(), 5, 10);
				}
			}
		};

		Dimension d = new Dimension(narrow ? 30 : 100, 50);
		header.setMinimumSize(d);
		header.setPreferredSize(d);
		header.setMaximumSize(d);
		add(header);

		eventSplit = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());
				
				float[] range = s.getLastSelectedRange();
				if (range != null){
					g.setColor(Color.lightGray);
					// The range is a pair of height fractions; for example {0.25, 0.5} on the 400
					// px strip shades y 100 to 200.
					g.fillRect(0, (int)(range[0]*getHeight()), getWidth(), (int)((range[1]-range[0])*getHeight()));
				}
				
				g.setColor(Color.black);
				g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				g.setFont(font);
				int y;
				// Each interval is a height fraction: f = 0.5 puts the line at y 200 and the event
				// name just above it, at y 195.
				for (float f : s.intervals()) {
					y = (int) (f * getHeight());
					g.drawLine(0, y, getWidth(), y);
					g.drawString(s.getEventName(f), 5, y - 5);
				}

				if (selectedSource != -1) {
					g.setColor(Color.red);
					y = (int) (selectedCurrent * getHeight());
					g.drawLine(0, y, getWidth(), y);
				}
			}
		};
		
		eventSplit.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Reset first so a press that hits no line leaves no drag pending.
				selectedSource = -1;
				float fract = (float) e.getY() / eventSplit.getHeight();
				// The double-click test comes first; the first press of a double-click has already
				// gone through the single-click branch.
				if (e.getClickCount() > 1) {
					s.addEvent(fract, StringResSoundEvent.class);
				} else if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0
						&& e.getButton() == MouseEvent.BUTTON1) {
					for (float f : s.intervals()) {
						// Tolerance of .005 of the strip height, which is 2 px on the 400 px
						// strip; the first interval within it wins.
						if (Math.abs(f - fract) < .005f) {
							selectedSource = f;
							selectedCurrent = f;
							break;
						}
					}
				} else {					
					// Reached by presses with Ctrl held or by buttons other than the left one.
					JPopupMenu menu = createMenu(e);
					menu.show(eventSplit, e.getX(), e.getY());
				}
				// Repaints so the red line appears or disappears to match selectedSource.
				eventSplit.repaint();

			}

			public void mouseReleased(MouseEvent e) {
				if (selectedSource != -1) {
					float fract = (float) e.getY() / eventSplit.getHeight();
					// Kept within the strip, as the drag keeps the red line.
					s.moveEvent(selectedSource, Math.max(0, Math.min(1, fract)));
				}
				selectedSource = -1;
			}

		});

		eventSplit.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseMoved(MouseEvent arg0) {
				// Do nothing.
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// Updated even when no event is selected; paint shows it only while selectedSource
				// is set.
				selectedCurrent = (float) e.getY() / eventSplit.getHeight();
				if (selectedCurrent > 1) selectedCurrent = 1;
				if (selectedCurrent < 0) selectedCurrent = 0;
				eventSplit.repaint();
			}
		});

		add(eventSplit);

		Dimension dim = new Dimension(narrow ? 30 : 100, 400);
		eventSplit.setMinimumSize(dim);
		eventSplit.setPreferredSize(dim);
		eventSplit.setMaximumSize(dim);
	}

	/**
	 * The items recompute the fraction from the press captured here, using the strip height at the
	 * moment an item is chosen. There is one replace item per class in
	 * SoundEventUtil.eventClasses, then the removal item below a separator.
	 */
	private JPopupMenu createMenu(final MouseEvent e) {
		JPopupMenu menu = new JPopupMenu();
		for (final Class<? extends DeciderSoundEvent> eventClass : SoundEventUtil.eventClasses) {
			JMenuItem item = new JMenuItem(eventClass.getSimpleName());
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					float fract = (float) e.getY() / eventSplit.getHeight();
					s.replaceEvent(fract, eventClass);
				}
			});
			menu.add(item);
		}
		JMenuItem item = new JMenuItem("Remove event");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				float fract = (float) e.getY() / eventSplit.getHeight();
				s.removeEvent(fract);
			}
		});
		menu.addSeparator();
		menu.add(item);
		return menu;
	}

	@Override
	public void setScene(Scene s) {
		// Only swaps the reference; the header and strip pick up the new scene on their next
		// paint.
		this.s = (SplitScene)s;
	}
}
