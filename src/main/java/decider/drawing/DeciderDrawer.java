package decider.drawing;

import decider.core.Decider;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Groups the state and tree drawers of a decider in one drawable JPanel.
 */
public class DeciderDrawer extends JPanel {

	private Decider d;
	private StateDrawer sd;
	private TreeDrawer td;

	public DeciderDrawer(Decider d) {
		this.d = d;

		sd = new StateDrawer(d);
		td = new TreeDrawer(d);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(sd);
		add(td);
	}

	public void setDecider(Decider d) {
		this.d = d;
		sd.setDecider(d);
		td.setDecider(d);
	}

	public Decider getDecider() {
		return d;
	}

}
