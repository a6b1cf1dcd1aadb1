/*
 * Draws the Decider's operations as a tree that grows rightward from the root at mid-height, with
 * each Condition branching to its yes child above and its no child below. usageCalc sets node and
 * edge gray levels, darker for operations with a larger share of the Decider's total usage. Nodes
 * with recent usage also get a filled box. A small box at (10,10) shows the consolidate flag and
 * toggles it on click. The total usage count and the current leaf are printed beside it. draw()
 * wraps the component in a frame and repaints it once a second from a daemon thread.
 */
package decider.drawing;

import decider.core.Condition;
import decider.core.Decider;
import decider.core.Operation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Drawing of Decider's logic layer in a binary tree form.
 */
public class TreeDrawer extends JComponent {

	private static final long serialVersionUID = 1L;
	private Decider d;
	private int xSpacing;

	public TreeDrawer(Decider dec) {
		d = dec;

		Dimension dim = new Dimension(300, 400);
		setMinimumSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);

		xSpacing = 30;

		// This click area matches the 10 to 20 box that paintComponent draws for the consolidate
		// flag.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.getX() > 10 && e.getX() < 20 && e.getY() > 10
						&& e.getY() < 20) {
					d.setConsolidate(!d.isConsolidate());
				}
			}
		});
	}

	@Override
	public void paintComponent(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());

		drawOperation(g, d.getRoot(), 0, 20, getHeight() / 2);

		g.setColor(Color.black);
		g.drawString(String.valueOf(d.getUsageCount()), 30, 20);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

		if (d.isConsolidate()) {
			g.setColor(Color.lightGray);
			g.fillRect(10, 10, 10, 10);
		}
		g.setColor(Color.black);
		g.drawRect(10, 10, 10, 10);

		g.drawString(String.valueOf(d.getCurrentLeaf()), 60, 20);

	}

	private void drawOperation(Graphics g, Operation op, int depth, int x, int y) {
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		
		// Nodes deeper than 8 are not drawn, so at most nine levels appear.
		if (depth > 8)
			return;

		// Draw this node.
		if (op.getRecentUsageCount() > 0) {
			g.setColor(Color.lightGray);
			g.fillRect(x - 5, y - 5, 10, 10);
		}
		float usage = usageCalc(op.getUsageCount());
		g.setColor(new Color(usage, usage, usage));
		g.drawRect(x - 5, y - 5, 10, 10);

		if (op instanceof Condition) {
			Condition c = (Condition) op;
			// The offset halves per level: on a 400 px component, depth 0 gives 100 and depth 1
			// gives 50, so subtrees stay in their own half. At depth 8 it is 400/1024 = 0, so the
			// last edges lie flat.
			int updown = getHeight() / (int) (Math.pow(2, depth + 2));

			drawOperation(g, c.getYesOperation(), depth + 1, x + xSpacing, y
					- updown);
			drawOperation(g, c.getNoOperation(), depth + 1, x + xSpacing, y
					+ updown);

			// Edges are drawn after the children, over them, and each edge is shaded by its
			// child's usage.
			usage = usageCalc(c.getYesOperation().getUsageCount());
			g.setColor(new Color(usage, usage, usage));
			g.drawLine(x, y, x + xSpacing, y - updown);

			usage = usageCalc(c.getNoOperation().getUsageCount());
			g.setColor(new Color(usage, usage, usage));
			g.drawLine(x, y, x + xSpacing, y + updown);
		}
	}

	/**
	 * Maps a count to 0.9 minus half its share of total usage: share 0 gives 0.9, share 1 gives
	 * 0.4, and a zero total gives 0.9. The pow with exponent 1 leaves the share unchanged. The
	 * result is clamped to 0..1 for Color.
	 */
	private float usageCalc(int x) {
		if (d.getUsageCount() == 0)
			return .9f;
		float usage = .9f
				- ((float) Math.pow((float) x / d.getUsageCount(), 1) * .5f);
		usage = Math.min(1, Math.max(0, usage));
		return usage;
	}

	public static TreeDrawer draw(Decider d) {
		final TreeDrawer dr = new TreeDrawer(d);
		JFrame f = new JFrame();
		f.getContentPane().add(dr);
		f.setSize(500, 200);
		f.setVisible(true);

		Thread t = new Thread() {
			public void run() {
				while (true) {
					dr.repaint();
					try {
						sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();

		return dr;
	}

	public void setDecider(Decider newD) {
		d = newD;
		repaint();
	}
}
