/*
 * Turns a Decider's state into short piano sample voices, which are mixed through a shared
 * PolyLimit, a filter and a gain slider. Each play call builds that chain once via init(UGen) and
 * refreshes the filter, pitch, LFO and loop settings via updateFromDecider. On every tenth call it
 * starts a new voice if the index has changed. The settings that updateFromDecider writes shape
 * the next voice that play builds.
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

public class PianoTinkleSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;
	static {
		SampleManager.group("crisis",
				System.getProperty("user.home") + "/Music/Audio/Samples/Iowa/Piano Trimmed/ff");
	}
	PolyLimit master;
	Glide filterFreq;
	Glide lfoFreq;
	Glide pitch;
	Glide lfoGain;
	Glide lfoCentre;
	Function lfo;
	boolean doLoop;

	@Override
	public void init() {

	}

	/**
	 * The chain is built only once, because a non-null master marks it as built. The Glides and
	 * lfo exist only after this runs, so play calls it before updateFromDecider.
	 */
	public void init(UGen output) {
		if (master == null) {
			AudioContext ac = output.getContext();
			master = new PolyLimit(ac, 2, 5);
			BiquadFilter bq = new BiquadFilter(ac, 2);
			bq.setQ(0.99f);
			filterFreq = new Glide(ac, 0);
			bq.setFrequency(filterFreq);
			pitch = new Glide(ac, 0);
			bq.addInput(master);
			if (staticGain == null)
				staticGain = new Slider(ac, "", 0, 2, 1);
			Gain main = new Gain(ac, 2, staticGain);
			main.addInput(bq);
			output.addInput(main);

			lfoFreq = new Glide(ac, 0);
			lfoGain = new Glide(ac, 0);
			lfoCentre = new Glide(ac, 0);
			WavePlayer lfoSource = new WavePlayer(ac, lfoFreq, Buffer.SINE);
			// The rate is the centre plus the gain times the sine, so a centre of 1.2 and a gain
			// of 0.5 swing it between 0.7 and 1.7.
			lfo = new Function(lfoSource, lfoGain, lfoCentre) {

				@Override
				public float calculate() {
					return x[0] * x[1] + x[2];
				}

			};
		}
	}

	int lastIndex = 0;
	int count = 0;


	@Override
	public UGen play(UGen output, int thisIndex, Decider d) {
		UGen result = null;
		AudioContext ac = output.getContext();
		init(output);
		updateFromDecider(d);
		// Only calls 0, 10, 20 and so on can start a voice, and only those calls update lastIndex.
		if(count % 10 == 0){
			if (thisIndex != lastIndex) {
				Sample s = SampleManager.fromGroup("crisis", thisIndex + adder);
				//TODO may keep track of grains playing in list and check if not to many playing before adding new one?
				SamplePlayer sp = null;
				if(Math.random() < 0.9f){
					sp = new SamplePlayer(ac, s);
				}else{
					GranularSamplePlayer gsp = new GranularSamplePlayer(ac, s);
					gsp.getGrainSizeUGen().setValue(50);
					gsp.getGrainIntervalUGen().setValue(30);
					sp = gsp;
				}
				if(doLoop){
					sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
					sp.getLoopStartUGen().setValue(100);
					sp.getLoopEndUGen().setValue((float) (Math.random() * Math.random()) * 1000 + 200);
				}
				// About 10% of voices follow the LFO and about 9% follow the pitch glide; the rest
				// keep the default rate.
				if(Math.random() < 0.1f) sp.setRate(lfo);
				else if(Math.random() < 0.1f) sp.setRate(pitch);
				// The voice holds at 0.2 for 1 to 5 seconds and then fades over one second. The
				// KillTrigger then removes g, so finished voices leave master.
				Envelope myEnv = new Envelope(ac, 0.2f);
				Gain g = new Gain(ac, s.getNumChannels(), myEnv);
				myEnv.addSegment(0.2f, (float) Math.random() * 4000 + 1000);
				myEnv.addSegment(0, 1000, new KillTrigger(g));
				g.addInput(sp);
				master.addInput(g);
				result = g;
			}
			lastIndex = thisIndex;
		}
		count++;
		return result; //return result or null to tell rest of framework whether to keep playing
	}
	
	/**
	 * Both branches read index 1, so the later settings always come from indices 2 to 7, whichever
	 * branch runs.
	 */
	private void updateFromDecider(Decider d){
		int index = 0;
		float next = d.getStateFract(index++);
		if(Math.random() < next){
			next = d.getStateFract(index++);
			// The cutoff is 500 to 10500 Hz here and 5000 to 15000 Hz below, so a fraction of 0.5
			// gives 5500 or 10000.
			filterFreq.setValue(next * 10000 + 500);
		}else{
			next = d.getStateFract(index++);
			filterFreq.setValue(next * 10000 + 5000);
		}
		next = d.getStateFract(index++);
		pitch.setValue(next*next * 0.2f + 0.5f);
		next = d.getStateFract(index++);
		adder = (int) (100 * next);
		next = d.getStateFract(index++);
		// The chance of looping is the fraction squared, so 0.5 gives 25%.
		doLoop = Math.random() < next*next;
		next = d.getStateFract(index++);
		lfoCentre.setValue(next * 0.5f + 1);
		next = d.getStateFract(index++);
		lfoGain.setValue(next*next);
		next = d.getStateFract(index++);
		lfoFreq.setValue(next*next * 30 + 0.4f);
	}

	@Override
	public void destroy() {
	}

	@Override
	public Decider getPreferredDecider() {
		return null;
	}

	int adder;
	
}
