package decider.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import decider.core.Decider;
import decider.play.DeciderAgent;
import decider.play.DeciderAgentTest;
import decider.play.SplitScene;
import decider.play.XScene;

import java.awt.Component;
import java.awt.Container;
import java.util.Random;

import javax.swing.AbstractButton;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.io.NonrealtimeIO;

import org.junit.Test;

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
		assertEquals(256, random.getNumLeaves());
		assertSame(random, drawer.dd.getDecider());

		for (int i = 0; i < 50; i++) {
			random.process();
		}
		button(drawer, "Reset").doClick();
		for (int i = 0; i < 30; i++) {
			assertEquals(.5f, random.getStateFract(i), 0);
		}

		button(drawer, "Mutate").doClick();
		assertNotSame(random, da.getDecider());
		assertSame(da.getDecider(), drawer.dd.getDecider());
	}

	@Test
	public void panelShowsTheSceneSetOnTheAgent() {
		DeciderAgent da = DeciderAgentTest.agent(new AudioContext(new NonrealtimeIO()), DeciderAgentTest.scene(2));
		DeciderAgentDrawer drawer = new DeciderAgentDrawer(da);
		XScene loaded = DeciderAgentTest.scene(3);
		da.setCurrentScene(loaded);
		assertSame(loaded.getDecider(), drawer.dd.getDecider());
		assertTrue(drawer.sd instanceof XSceneDrawer);

		SplitScene split = new SplitScene();
		split.setDecider(Decider.newRandomTree(6, 30, new Random(4), .05f));
		drawer.setScene(split);
		assertSame(split, da.getCurrentScene());
		assertTrue(drawer.sd instanceof SplitSceneDrawerCompact);
		assertSame(split.getDecider(), drawer.dd.getDecider());
	}
}
