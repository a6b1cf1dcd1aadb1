/*
 * Drives the Swing panels that show and steer a decider agent, by clicking buttons and dispatching
 * mouse and key events, and then checks the effect on the agent, scene, decider or timer. button()
 * searches the component tree depth first for a button by its label, so tests can reach nested
 * controls. Agents and scenes come from DeciderAgentTest's helpers on non-realtime audio contexts.
 */
package decider.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import decider.core.Decider;
import decider.play.DeciderAgent;
import decider.play.DeciderAgentTest;
import decider.play.DeciderSoundEvent;
import decider.play.SplitScene;
import decider.play.Timer;
import decider.play.XScene;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.SwingUtilities;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.io.NonrealtimeIO;

import org.junit.Test;

import elsafen.CymbalSoundEvent;
import elsafen.StringResSoundEvent;

public class DeciderAgentDrawerTest {

	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		// null when no button under c has that text.
		return null;
	}

	@Test
	public void deciderControlsActOnTheRunningDecider() {
		DeciderAgent da = DeciderAgentTest.agent(new AudioContext(new NonrealtimeIO()), DeciderAgentTest.scene(1));
		DeciderAgentDrawer drawer = new DeciderAgentDrawer(da);
		Decider first = da.getDecider();

		button(drawer, "New Random").doClick();
		Decider random = da.getDecider();
		assertNotSame(first, random);
		// 256 leaves, as a random tree of depth 8 has.
		assertEquals(256, random.getNumLeaves());
		// The drawer's dd must now hold the same object as the agent's new decider.
		assertSame(random, drawer.dd.getDecider());

		for (int i = 0; i < 50; i++) {
			random.process();
		}
		// Reset is checked on the decider object already held after 50 steps, so Reset must
		// recentre that object's 30 hidden elements to 0.5.
		button(drawer, "Reset").doClick();
		for (int i = 0; i < 30; i++) {
			assertEquals(.5f, random.getStateFract(i), 0);
		}

		// Mutate must install a different decider object on the agent and on dd alike.
		button(drawer, "Mutate").doClick();
		assertNotSame(random, da.getDecider());
		assertSame(da.getDecider(), drawer.dd.getDecider());
	}

	@Test
	public void panelShowsTheSceneSetOnTheAgent() {
		DeciderAgent da = DeciderAgentTest.agent(new AudioContext(new NonrealtimeIO()), DeciderAgentTest.scene(2));
		DeciderAgentDrawer drawer = new DeciderAgentDrawer(da);
		XScene loaded = DeciderAgentTest.scene(3);
		// A scene set directly on the agent must reach the drawer that was built earlier.
		da.setCurrentScene(loaded);
		assertSame(loaded.getDecider(), drawer.dd.getDecider());
		assertTrue(drawer.sd instanceof XSceneDrawer);

		SplitScene split = new SplitScene();
		split.setDecider(Decider.newRandomTree(6, 30, new Random(4), .05f));
		// In the other direction, setScene on the drawer sets the agent's scene, and the kind held
		// in sd follows the scene's class.
		drawer.setScene(split);
		assertSame(split, da.getCurrentScene());
		assertTrue(drawer.sd instanceof SplitSceneDrawerCompact);
		assertSame(split.getDecider(), drawer.dd.getDecider());
	}

	static void mouse(Component c, int id, int modifiers, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false,
				MouseEvent.BUTTON1));
	}

	@Test
	public void eventDraggedBelowTheSplitStripStaysOnIt() {
		SplitScene split = new SplitScene();
		split.addEvent(.5f, StringResSoundEvent.class);
		Component strip = new SplitSceneDrawerCompact(split).eventSplit;
		// The strip is 400 high, so the drag to y 460 ends 60 below its bottom edge.
		strip.setSize(100, 400);
		mouse(strip, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 50, 200);
		mouse(strip, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, 50, 460);
		mouse(strip, MouseEvent.MOUSE_RELEASED, 0, 50, 460);
		// The event placed at 0.5 ends at 1, the end of the strip, rather than beyond it.
		assertEquals(Arrays.asList(1f), new ArrayList<Float>(split.intervals()));
	}

	@Test
	public void timerBoxTogglesOnceAfterTheTimerIsSetAgain() {
		Timer timer = new Timer();
		TimerDrawer td = new TimerDrawer(timer);
		// The same timer is set a second time before the click, and one press-release at (8, 8)
		// must leave it active.
		td.setTimer(timer);
		td.setSize(400, 20);
		mouse(td, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 8, 8);
		mouse(td, MouseEvent.MOUSE_RELEASED, 0, 8, 8);
		assertTrue(timer.isActive());
	}

	@Test
	public void treeBoxAndSpaceToggleConsolidation() {
		Decider d = Decider.newRandomTree(6, 30, new Random(6), .05f);
		TreeDrawer tree = TreeDrawer.draw(d);
		Window state = SwingUtilities.getWindowAncestor(StateDrawer.draw(d));
		try {
			// A press at (15, 15) turns consolidation on and one at (50, 15) leaves it on; a space
			// key on the state window then turns it off.
			mouse(tree, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 15, 15);
			assertTrue(d.isConsolidate());
			mouse(tree, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 50, 15);
			assertTrue(d.isConsolidate());
			state.dispatchEvent(new KeyEvent(state, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
					KeyEvent.VK_SPACE, ' '));
			assertFalse(d.isConsolidate());
		} finally {
			// draw() places each panel in a window; disposing both here closes them even when an
			// assertion fails.
			SwingUtilities.getWindowAncestor(tree).dispose();
			state.dispose();
		}
	}

	@Test
	public void soundEventButtonHandsOnItsClass() {
		List<Class<? extends DeciderSoundEvent>> chosen = new ArrayList<Class<? extends DeciderSoundEvent>>();
		// The panel hands each button's class to chosen::add, so a click on Cymbal must add
		// CymbalSoundEvent.class and nothing else.
		DeciderSoundEventManagerPanel panel = new DeciderSoundEventManagerPanel(chosen::add, BoxLayout.Y_AXIS);
		button(panel, "Cymbal").doClick();
		assertEquals(Arrays.asList(CymbalSoundEvent.class), chosen);
	}
}
