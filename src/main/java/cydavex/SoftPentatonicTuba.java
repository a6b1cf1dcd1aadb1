/*
 * Plays one tuba sample per index change, choosing the note from a pentatonic scale by index and
 * octave. init must run first to load the sample group that getNote draws from. The first play
 * builds a ten-voice limiter, with stealing off, behind a master gain on the static slider. Each
 * note is a sample player through a fixed-level gain and a randomly placed panner that is killed
 * when the sample ends. play always returns null.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import java.util.Random;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.Pitch;
import net.beadsproject.beads.data.Sample;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.events.KillTrigger;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Panner;
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.SamplePlayer;

public class SoftPentatonicTuba implements DeciderSoundEvent {

	public static Slider staticGain;
	int lastIndex;
	int count;
	String fulltb = "fulltb";
	int[] penta = Pitch.pentatonic;
	PolyLimit pl;

	public void init() {
		// init prints the third underscore-separated field of each loaded file name, which
		// requires at least three fields per name.
		SampleManager.group(fulltb, "audio/Full Tuba Normal");
		for (Sample s : SampleManager.getGroup(fulltb)) {
			System.out.println(s.getFileName().split("_")[2]);
		}
	}

	Sample getNote(int midi) {
		// Group index is midi plus 26, so the group must be ordered by pitch with enough entries
		// for every note asked for.
		return SampleManager.fromGroup(fulltb, midi + 26);
	}

	Sample getPentaNote(int index) {
		// index % 5 picks the scale degree and index / 5 adds octaves. For example, index 7 gives
		// penta[2] + 12. A negative index would give a negative array offset.
		return getNote(penta[index % 5] + (index / 5) * 12);
	}

	public UGen play(UGen output, int index, Decider decider) {
		Random rng = decider.getRng();

		UGen result = null;
		AudioContext ac = output.getContext();

		if (pl == null) {
			pl = new PolyLimit(ac, 2, 10);
			// With stealing off, once ten notes sound, new notes are refused rather than cutting
			// older ones.
			pl.setSteal(false);

			if (staticGain == null) {
				staticGain = new Slider(ac, "", 0f, 2f, 1f);
			}
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(pl);

			output.addInput(main);
		}

		// A repeated index plays nothing, so holding one index sounds a single note.
		if (index != lastIndex) {

			SamplePlayer sp = new SamplePlayer(ac, getPentaNote(index));
			Envelope e = new Envelope(ac, 0f);
			// Fades in to 0.5 over 40 ms and stays there, so the note lasts as long as the sample.
			e.addSegment(0.5f, 40f);

			Gain g = new Gain(ac, 1, e);
			g.addInput(sp);

			// Pan is drawn from the decider's generator, uniformly in -1 to 1.
			Panner p = new Panner(ac, rng.nextFloat() * 2f - 1f);

			// The sample's end removes the panner and, with it, this note's chain from the
			// limiter.
			sp.setEndListener(new KillTrigger(p));

			p.addInput(g);
			pl.addInput(p);
			result = null;
		}

		count++;
		lastIndex = index;
		return result;
	}

	public void destroy() {

	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}
}
