/*
 * Plays short looped clips taken from a combined "chip" sample group. The first play call builds a
 * shared chain: a voice-limiting PolyLimit feeds a filter with a glided cutoff, which feeds a
 * slider gain into the output, plus an LFO Function formed from a sine oscillator scaled and
 * offset by glides. Every play call rereads the decider's state into the cutoff, pitch, LFO and
 * sample offset. One call in ten, when the index has changed, adds a voice that loops, fades and
 * then kills itself.
 */
package cydavex;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.Buffer;
import net.beadsproject.beads.data.Sample;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.events.KillTrigger;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.BiquadFilter;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Function;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.GranularSamplePlayer;
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.SamplePlayer;
import net.beadsproject.beads.ugens.WavePlayer;

public class ChipTuneSoundEvent implements DeciderSoundEvent {
	
	static {
		String chipTunesDir = System.getProperty("user.home") + "/Music/Audio/Samples/Chiptune Odyssey/";
		SampleManager.group("commadore", chipTunesDir + "/Loops/Commodore 64/FX");
		SampleManager.group("apple2", chipTunesDir + "/Loops/Apple II/FX");
		SampleManager.group("nintendo drums", chipTunesDir + "/Loops/Nintendo Game Boy/Drums");
		SampleManager.group("nintendo fx", chipTunesDir + "/Loops/Nintendo Game Boy/FX");
		// The four groups are merged under "chip" so that one index selects across all of them.
		SampleManager.addToGroup("chip", SampleManager.getGroup("commadore"));
		SampleManager.addToGroup("chip", SampleManager.getGroup("apple2"));
		SampleManager.addToGroup("chip", SampleManager.getGroup("nintendo drums"));
		SampleManager.addToGroup("chip", SampleManager.getGroup("nintendo fx"));
	}

	public static Slider staticGain;

	PolyLimit master;
	Glide filterFreq;

	Glide lfoFreq;
	Glide pitch;
	Glide lfoGain;
	Glide lfoCentre;
	Function lfo;
	
	boolean doLoop;
	
	int lastIndex = 0;
	
	int count = 0;
	
	int adder;
	
	@Override
	public void init() {
		 
	}

	
	/**
	 * Safe to call on every play, because a non-null master marks the setup as done.
	 */
	public void init(UGen output) {
		if(master == null) {
			AudioContext ac = output.getContext();
			// Stereo, with at most five simultaneous voices feeding the filter.
			master = new PolyLimit(ac, 2, 5);
			BiquadFilter bq = new BiquadFilter(ac, 2);
			bq.setQ(0.99f);
			filterFreq = new Glide(ac, 0);
			bq.setFrequency(filterFreq);
			// This glide is not wired into the chain here; individual voices may use it as their
			// rate.
			pitch = new Glide(ac, 0);
			bq.addInput(master);
			if(staticGain == null) staticGain = new Slider(ac, "", 0, 2, 1);
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(bq);
			output.addInput(main);

			lfoFreq = new Glide(ac, 0);
			lfoGain = new Glide(ac, 0);
			lfoCentre = new Glide(ac, 0);
			WavePlayer lfoSource = new WavePlayer(ac, lfoFreq, Buffer.SINE);
			lfo = new Function(lfoSource, lfoGain, lfoCentre) {
				@Override
				public float calculate() {
					// Inputs are the sine, the depth and the centre: a centre of 1.25 with a depth
					// of 0.5 swings between 0.75 and 1.75.
					return x[0] * x[1] + x[2];
				}
			};
				
		}
	}
	
	@Override
	public UGen play(UGen output, int thisIndex, Decider d) {
		UGen result = null;
		AudioContext ac = output.getContext();
		init(output);
		updateFromDecider(d);
		// count rises on every call, so only calls 0, 10, 20 and so on may add a voice, and
		// lastIndex is updated only on those calls.
		if(count % 10 == 0) {
			if(thisIndex != lastIndex) {
				// adder, derived from the decider, shifts which group entry the index selects.
				Sample s = SampleManager.fromGroup("chip", thisIndex + adder);
				SamplePlayer sp = null;
				if(Math.random() < 0.5) sp = new SamplePlayer(ac, s);
				else {
					GranularSamplePlayer gsp = new GranularSamplePlayer(ac, s);
					gsp.getGrainSizeUGen().setValue(50);
					gsp.getGrainIntervalUGen().setValue(30);
					sp = gsp;
				}
				sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
				// A product of two randoms skews the loop end toward short values, ranging from 20
				// to 1020.
				sp.getLoopEndUGen().setValue((float)(Math.random() * Math.random()) * 1000 + 20);
				if(Math.random() < 0.5) sp.setRate(lfo);
				else sp.setRate(pitch);
				// The envelope starts at 0.1, glides to 0.05 over 1 to 5 s, then reaches 0 after 1
				// s, when KillTrigger removes the gain and its player.
				Envelope e = new Envelope(ac, 0.1f);
				Gain g = new Gain(ac, s.getNumChannels(), e);
				e.addSegment(0.05f, (float)(Math.random()) * 4000 + 1000);
				e.addSegment(0, 1000, new KillTrigger(g));
				g.addInput(sp);
				master.addInput(g);
				// Non-null only on calls that added a voice.
				result = g;
			}
			lastIndex = thisIndex;
		}
		count++;
		return result;
	}

	/**
	 * Reads state fractions in a fixed order; a random draw against fraction 0 picks either a
	 * 500–10500 or a 5000–15000 cutoff. Both branches read fraction 1, so later reads stay
	 * aligned.
	 */
	private void updateFromDecider(Decider d) {
		int index = 0;
		float next = d.getStateFract(index++);
		if(Math.random() < next) {
			next = d.getStateFract(index++);
			filterFreq.setValue(next * 10000 + 500);
		}
		else {
			next = d.getStateFract(index++);
			filterFreq.setValue(next * 10000 + 5000);
		}
		next = d.getStateFract(index++);
		// Maps to a rate from 0.2 to 1.5.
		pitch.setValue(0.2f + next * 1.3f);
		next = d.getStateFract(index++);
		// Offset from 0 to 99 that is added to the index when a sample is picked.
		adder = (int)(next * 100);
		next = d.getStateFract(index++);
		doLoop = Math.random() < next;
		next = d.getStateFract(index++);
		lfoCentre.setValue(1 + next * 0.5f);
		next = d.getStateFract(index++);
		lfoGain.setValue(next);
		next = d.getStateFract(index++);
		lfoFreq.setValue(0.1f + next * 10);
	}

	@Override
	public void destroy() {
	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}

	
}
