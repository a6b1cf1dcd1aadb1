/*
 * Plays double-bass voices from a single registered sample through a shared chain of PolyLimit,
 * resonant filter and slider gain, with a sine LFO Function available as a pitch source. Every
 * play call reads the decider's state into the cutoff, pitch, loop flag and LFO settings. One call
 * in a hundred, when the index has changed, adds an enveloped voice that removes itself when it
 * ends. A rarely redrawn multiplier state scales both the fixed pitch and the LFO centre.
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

public class DoubleBassSoundEvent implements DeciderSoundEvent {
	
	static {
		SampleManager.sample("doublebass", System.getProperty("user.home") + "/Music/Audio/Samples/Philharmonia/double_bass/1002.mp3");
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
	
	/**
	 * multState in [0, 1) selects a multiplier: the initial 0 gives 1, and 0.62 gives index 3,
	 * which is 3.
	 */
	float[] pitchMults = new float[]{1, 1.5f, 2, 3, 0.75f};
	float multState;
	
	@Override
	public void init() {
		 
	}

	
	public void init(UGen output) {
		if(master == null) {
			AudioContext ac = output.getContext();
			master = new PolyLimit(ac, 2, 5);
			BiquadFilter bq = new BiquadFilter(ac, 2);
			bq.setQ(2);
			filterFreq = new Glide(ac, 0);
			bq.setFrequency(filterFreq);
			// A 5 ms glide, so pitch changes land almost at once.
			pitch = new Glide(ac, 0, 5);
			bq.addInput(master);
			if(staticGain == null) staticGain = new Slider(ac, "", 0, 2, 1);
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(bq);
			output.addInput(main);

			lfoFreq = new Glide(ac, 0);
			lfoGain = new Glide(ac, 0);
			lfoCentre = new Glide(ac, 0, 5);
			WavePlayer lfoSource = new WavePlayer(ac, lfoFreq, Buffer.SINE);
			lfo = new Function(lfoSource, lfoGain, lfoCentre) {
				@Override
				public float calculate() {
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
		// Voices start only on call 0, 100, 200 and so on, and then only when the index differs
		// from the last such call.
		if(count % 100 == 0) {
			if(thisIndex != lastIndex) {
				Sample s = SampleManager.sample("doublebass");
				SamplePlayer sp = null;
				// About 10% of voices use a plain player; the rest are granular.
				if(Math.random() < 0.1f) sp = new SamplePlayer(ac, s);
				else {
					GranularSamplePlayer gsp = new GranularSamplePlayer(ac, s);
					gsp.getGrainSizeUGen().setValue(50);
					gsp.getGrainIntervalUGen().setValue(30);
					sp = gsp;
				}
				// doLoop comes from a random draw against the square of fraction 3.
				if(doLoop) {
					sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
					sp.getLoopEndUGen().setValue(100);
					sp.getLoopEndUGen().setValue((float)(Math.random() * Math.random()) * 1000 + 200);
				}
				// About 30% of voices follow the LFO, about 35% follow the fixed pitch glide, and
				// the remaining 35% keep their default pitch.
				if(Math.random() < 0.3f) sp.setPitch(lfo);
				else if(Math.random() < 0.5f) sp.setPitch(pitch);
				// Rises to 0.2 over 500 ms, holds for 500 to 1500 ms, then fades over 1000 ms,
				// after which KillTrigger removes the gain.
				Envelope e = new Envelope(ac, 0);
				Gain g = new Gain(ac, s.getNumChannels(), e);
				e.addSegment(0.2f, 500);
				e.addSegment(0.2f, (float)(Math.random()) * 1000 + 500);
				e.addSegment(0, 1000, new KillTrigger(g));
				g.addInput(sp);
				master.addInput(g);
				// A 1% chance per voice to redraw the multiplier, which affects the next
				// updateFromDecider calls.
				if(Math.random() < 0.01f) multState = (float)Math.random();
				result = g;
			}
			lastIndex = thisIndex;
		}
		count++;
		return result;
	}

	private void updateFromDecider(Decider d) {
		int index = 0;
		float next = d.getStateFract(index++);
		filterFreq.setValue(next * 1000 + 100);
		next = d.getStateFract(index++);
		// For example, a fraction of 0.5 gives 0.55, then times the current multiplier.
		pitch.setValue((0.5f + next * next * 0.2f) * pitchMults[(int)(multState * pitchMults.length)]);
		next = d.getStateFract(index++);
		adder = (int)(next * 100);
		next = d.getStateFract(index++);
		doLoop = Math.random() < next * next;
		next = d.getStateFract(index++);
		lfoCentre.setValue((1 + next * 0.5f) * pitchMults[(int)(multState * pitchMults.length)]);
		next = d.getStateFract(index++);
		lfoGain.setValue(next * next);
		next = d.getStateFract(index++);
		// Squaring favours slow rates, across a range of 0.4 to 30.4 Hz.
		lfoFreq.setValue(0.4f + next * next * 30);
	}

	@Override
	public void destroy() {

	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}

	
}
