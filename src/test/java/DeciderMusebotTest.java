import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import decider.core.Decider;

import javafx.application.Platform;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.Bead;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The musebot as start() joins it, run non-realtime: its JACK context has no server here.
 */
public class DeciderMusebotTest {

	/**
	 * The root-mean-square level of the context's output over a non-realtime run.
	 */
	static float level(AudioContext ac, int millis) {
		double[] sum = new double[2];
		Bead meter = new Bead() {
			@Override
			protected void messageReceived(Bead message) {
				for (float f : ac.out.getOutBuffer(0)) {
					sum[0] += f * f;
					sum[1]++;
				}
			}
		};
		ac.invokeAfterEveryFrame(meter);
		ac.runForNMillisecondsNonRealTime(millis);
		ac.stopInvokingAfterEveryFrame(meter);
		return (float) Math.sqrt(sum[0] / sum[1]);
	}

	static DeciderMusebot m;

	@BeforeClass
	public static void startMusebot() throws Exception {
		// time() queues its label update on the FX application thread.
		Platform.startup(() -> {
		});
		DeciderMusebot.ac.stop();
		m = new DeciderMusebot();
		m.masterGainEnvelope = new Envelope(DeciderMusebot.ac, 1);
		m.masterGain = new Gain(DeciderMusebot.ac, 2, m.masterGainEnvelope);
		DeciderMusebot.ac.out.addInput(m.masterGain);
		m.startDecider();
		// with no JACK server the context's audio input has nothing to read: the analyser hears silence.
		for (UGen analyser : DeciderMusebot.ac.out.getDependents()) {
			analyser.clearInputConnections();
		}
		for (int i = 0; i < 100 && !"__A_Winner".equals(m.deciderAgent.getCurrentScene().getName()); i++) {
			Thread.sleep(100);
		}
		assertEquals("__A_Winner", m.deciderAgent.getCurrentScene().getName());
	}

	@Test
	public void conductorGainReachesTheSceneThatPlays() {
		float before = level(DeciderMusebot.ac, 20000);
		m.gain(0, 0);
		level(DeciderMusebot.ac, 100);
		float after = level(DeciderMusebot.ac, 2000);
		assertTrue(before > 0);
		assertEquals(0, after, 0);
	}

	@Test
	public void conductorTickReachesTheDeciderInputs() {
		m.time(120, 37);
		DeciderMusebot.ac.runForNMillisecondsNonRealTime(100);
		// tick 37 is tick 5 of bar 2, each within 16.
		Decider d = m.deciderAgent.getCurrentScene().getDecider();
		assertEquals(5 / 16f, d.getInputFract(0), 0);
		assertEquals(2 / 16f, d.getInputFract(1), 0);
	}
}
