/*
 * A two-way link through which DeciderManagerPanel reads and replaces the decider it controls.
 */
package decider.drawing;

import decider.core.Decider;

public interface DeciderManagerPanelListener {
	public void setDecider(Decider d);
	public Decider getDecider();
}
