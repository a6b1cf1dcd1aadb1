/*
 * A panel base for scene views that can be pointed at a different Scene after creation.
 */
package decider.drawing;

import decider.play.Scene;

import javax.swing.JPanel;

public abstract class SceneDrawer extends JPanel{
	public abstract void setScene(Scene s);
}
