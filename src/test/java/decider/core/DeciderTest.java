/*
 * Tests Decider and its nodes, on a small hand-built tree and on seeded random trees. It covers
 * how process() follows a condition and applies a leaf's wrapped change, how usage counts build
 * up, how consolidation moves thresholds, and whether copyMutate, setNumInputs and serialization
 * keep or change behaviour. leaves() drives a decider with seeded random inputs and records each
 * leaf reached, so two deciders fed the same seed can be compared step by step.
 */
package decider.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class DeciderTest {

	/**
	 * One condition on input 0 at 0.5; yes moves hidden element 0 up by 0.05, no moves it down.
	 */
	static Decider smallTree() {
		Random rng = new Random(1);
		Decider d = new Decider(2, 3, rng, .05f);
		// The constructors draw random tests and changes; the lines below overwrite them so the
		// tree is known exactly.
		Condition c = new Condition(rng, 2, 3, .05f);
		c.testsInput = true;
		c.testedElement = 0;
		c.threshold = .5f;
		c.yes = new Operation(rng, new ArrayList<Integer>(), 3, .05f);
		c.yes.element = 0;
		c.yes.change = .05f;
		c.no = new Operation(rng, new ArrayList<Integer>(), 3, .05f);
		c.no.element = 0;
		c.no.change = -.05f;
		// setRoot numbers yes branches first, so the yes leaf is 0 and the no leaf is 1.
		d.setRoot(c);
		return d;
	}

	static List<Integer> leaves(Decider d, long seed, int steps) {
		Random inputs = new Random(seed);
		List<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < steps; i++) {
			// Always sets six inputs, so the decider passed in needs at least six.
			for (int j = 0; j < 6; j++) {
				d.setInputFract(j, inputs.nextFloat());
			}
			d.process();
			result.add(d.getCurrentLeaf());
		}
		return result;
	}

	/**
	 * The read-back decider shares no objects with d and gets its own copy of the rng; its
	 * transient path list comes back null, and process() recreates it.
	 */
	public static Decider roundTrip(Decider d) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(d);
		oos.close();
		return (Decider) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
	}

	@Test
	public void randomTreeAsTheNewRandomButtonMakesIt() {
		Decider d = Decider.newRandomTree(6, 30, new Random(3), .05f);
		// 2^8 = 256 leaves, and 6 inputs plus 30 hidden elements make 36.
		assertEquals(256, d.getNumLeaves());
		assertEquals(36, d.getNumElements());
		assertEquals(.5f, d.getStateFract(29), 0);
		List<Integer> reached = leaves(d, 4, 2000);
		assertTrue(reached.stream().allMatch(l -> l >= 0 && l < 256));
		assertTrue(reached.stream().distinct().count() > 1);
		assertEquals(2000, d.getUsageCount());
		// Every process() passes the root, so its count equals the decider's.
		assertEquals(2000, d.getRoot().getUsageCount());
	}

	@Test
	public void leavesMoveTheirPathsOnUnchangingInputs() {
		// Inputs are never set here and stay 0, so only the hidden state can redirect the walk;
		// for each of 20 seeds, more than one leaf must be reached.
		for (int seed = 0; seed < 20; seed++) {
			Decider d = Decider.newRandomTree(6, 30, new Random(seed), .05f);
			Set<Integer> reached = new HashSet<Integer>();
			for (int i = 0; i < 200; i++) {
				d.process();
				reached.add(d.getCurrentLeaf());
			}
			assertTrue(reached.size() > 1);
		}
	}

	@Test
	public void processFollowsTheTestAndAppliesTheLeafChange() {
		Decider d = smallTree();
		Condition c = (Condition) d.getRoot();
		d.setInputFract(0, .8f);
		d.process();
		// 0.8 > 0.5 takes the yes leaf, number 0, moving element 0 from 0.5 to 0.55; the two no
		// steps that follow bring it down to 0.45.
		assertEquals(0, d.getCurrentLeaf());
		assertEquals(.55f, d.getStateFract(0), 1e-6);
		d.setInputFract(0, .2f);
		d.process();
		d.process();
		assertEquals(1, d.getCurrentLeaf());
		assertEquals(.45f, d.getStateFract(0), 1e-6);
		// counts on every node passed; the recent count only on the latest path.
		assertEquals(3, c.getUsageCount());
		assertEquals(1, c.getYesOperation().getUsageCount());
		assertEquals(2, c.getNoOperation().getUsageCount());
		// The yes leaf's recent count was cleared by the next process(), because that call's path
		// did not include it.
		assertEquals(0, c.getYesOperation().getRecentUsageCount());
		assertTrue(c.getNoOperation().getRecentUsageCount() > 0);
		assertEquals(3, d.getUsageCount());
	}

	@Test
	public void leafChangeWrapsWithinZeroToOne() {
		Decider d = smallTree();
		// 0.5 + 0.48 = 0.98, and the yes leaf adds 0.05 to make 1.03, which wraps to 0.03; further
		// down, 0.02 − 0.05 = −0.03 wraps to 0.97 because its floor is −1.
		d.moveState(0, .48f);
		d.setInputFract(0, 1);
		d.process();
		assertEquals(.03f, d.getStateFract(0), 1e-5);
		d.centerState();
		d.moveState(0, -.48f);
		d.setInputFract(0, 0);
		d.process();
		assertEquals(.97f, d.getStateFract(0), 1e-5);
		d.centerState();
		assertEquals(.5f, d.getStateFract(0), 0);
	}

	@Test
	public void consolidationMovesThresholdsTowardTheTestedValueButNotNaN() {
		Decider d = smallTree();
		Condition c = (Condition) d.getRoot();
		d.setInputFract(0, .9f);
		d.process();
		// With consolidation off, the threshold stays at 0.5.
		assertEquals(.5f, c.threshold, 0);
		d.setConsolidate(true);
		assertTrue(d.isConsolidate());
		for (int i = 0; i < 500; i++) {
			d.process();
		}
		// Each step moves the threshold 1% of the remaining gap toward 0.9, so 500 steps shrink
		// the gap of 0.4 to about 0.4 × 0.99^500 ≈ 0.0026.
		assertTrue(c.threshold > .85f && c.threshold < .9f);
		d.setInputFract(0, .1f);
		d.process();
		// A single step at 0.1 moves it by 1% of the roughly 0.8 gap, about 0.008.
		assertTrue(c.threshold < .9f - .007f);
		// Beads' features give NaN on some frames: the threshold stays where it is.
		float before = c.threshold;
		d.setInputFract(0, Float.NaN);
		d.process();
		assertEquals(before, c.threshold, 0);
	}

	@Test
	public void copyMutateIsAnIndependentVariant() throws Exception {
		Decider d = Decider.newRandomTree(6, 30, new Random(5), .05f);
		Decider copy = d.copyMutate();
		assertNotSame(d.getRoot(), copy.getRoot());
		// Both sides run copies, leaving d itself unprocessed, as the next two asserts check.
		assertNotEquals(leaves(roundTrip(d), 6, 500), leaves(copy, 6, 500));
		assertEquals(0, d.getUsageCount());
		assertEquals(.5f, d.getStateFract(0), 0);
		assertEquals(256, copy.getNumLeaves());
	}

	@Test
	public void setNumInputsKeepsValuesAndTests() throws Exception {
		Decider d = Decider.newRandomTree(6, 30, new Random(7), .05f);
		Decider widened = roundTrip(d);
		widened.setNumInputs(8);
		assertEquals(8, widened.getNumInputs());
		assertEquals(38, widened.getNumElements());
		// The existing conditions never test the two added inputs, so the same input seed reaches
		// the same leaves.
		assertEquals(leaves(d, 8, 500), leaves(widened, 8, 500));
		assertEquals(d.getInputFract(5), widened.getInputFract(5), 0);
	}

	@Test
	public void savesAndCopiesWhileTheAudioThreadProcesses() throws Exception {
		Decider d = Decider.newRandomTree(6, 30, new Random(12), .05f);
		// A second thread calls process() without pause while this one serializes and mutates the
		// same decider 300 times; the test passes if no copy fails and each copy can process.
		Thread audio = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				d.process();
			}
		});
		audio.start();
		try {
			for (int i = 0; i < 300; i++) {
				roundTrip(d).process();
				d.copyMutate().process();
			}
		} finally {
			audio.interrupt();
			audio.join();
		}
	}

	@Test
	public void serializationKeepsTreeStateAndRng() throws Exception {
		Decider d = Decider.newRandomTree(6, 30, new Random(9), .05f);
		leaves(d, 10, 100);
		Decider read = roundTrip(d);
		assertEquals(d.getCurrentLeaf(), read.getCurrentLeaf());
		assertEquals(d.getUsageCount(), read.getUsageCount());
		assertEquals(d.getStateFract(3), read.getStateFract(3), 0);
		assertEquals(leaves(d, 11, 300), leaves(read, 11, 300));
		// The rng is serialized too, so both deciders draw the same next value.
		assertEquals(d.prob(.5f), read.prob(.5f));
	}
}
