/*
 * Plays reggae break samples from a four-member group as short looping voices, driven by a
 * Decider's state. Each play call builds a shared PolyLimit and filter chain once and refreshes
 * the filter, pitch and LFO settings. On every tenth call it starts a new voice if the index has
 * changed. The filter feeds the output directly, with no gain stage.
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

public class ReggaeSamplesSoundEvent implements DeciderSoundEvent {

	public static Slider staticGain;
	static {
		// Loads four breaks by name and adds each to the regall group, from which play picks a
		// sample by index.
		String regDir = System.getProperty("user.home")
				+ "/Music/Audio/Samples/Reggae downloads";
		SampleManager.sample("reg3", regDir
				+ "/300 breaks/07-Track07.flac.aif");
		SampleManager.sample("reg4", regDir
				+ "/300 breaks/17-Track17.flac.aif");
		SampleManager.sample("reg5", regDir
				+ "/300 breaks/51-Track51.flac.aif");
		SampleManager.sample("reg6", regDir
				+ "/300 breaks/53-Track53.flac.aif");
		SampleManager.addToGroup("regall", SampleManager.sample("reg3"));
		SampleManager.addToGroup("regall", SampleManager.sample("reg4"));
		SampleManager.addToGroup("regall", SampleManager.sample("reg5"));
		SampleManager.addToGroup("regall", SampleManager.sample("reg6"));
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
	 * A non-null master marks the chain as built, so the chain, Glides and lfo are created once
	 * and exist before updateFromDecider uses them.
	 */
	public void init(UGen output) {
		if (master == null) {
			AudioContext ac = output.getContext();
			master = new PolyLimit(ac, 2, 5);
			BiquadFilter bq = new BiquadFilter(ac, 2);
			bq.setQ(0.999f);
			filterFreq = new Glide(ac, 0);
			bq.setFrequency(filterFreq);
			pitch = new Glide(ac, 0);
			bq.addInput(master);
			output.addInput(bq);

			lfoFreq = new Glide(ac, 0);
			lfoGain = new Glide(ac, 0);
			lfoCentre = new Glide(ac, 0);
			WavePlayer lfoSource = new WavePlayer(ac, lfoFreq, Buffer.SINE);
			// The rate is the centre plus the gain times the sine, so a centre of 1.25 and a gain
			// of 0.5 swing it between 0.75 and 1.75.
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
		// Only every tenth call can start a voice, and only those calls update lastIndex.
		if(count % 10 == 0){
			if (thisIndex != lastIndex) {
				Sample s = SampleManager.fromGroup("regall", thisIndex + adder);
				//TODO may keep track of grains playing in list and check if not to many playing before adding new one?
				SamplePlayer sp = null;
				// About half of the voices are granular, using 50 ms grains every 30 ms.
				if(Math.random() < 0.5){
					sp = new SamplePlayer(ac, s);
				}else{
					GranularSamplePlayer gsp = new GranularSamplePlayer(ac, s);
					gsp.getGrainSizeUGen().setValue(50);
					gsp.getGrainIntervalUGen().setValue(30);
					sp = gsp;
				}
				sp.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
				// Every voice loops back and forth. The loop end falls between 10 and 4010 ms,
				// heavily skewed toward short loops by the triple product.
				sp.getLoopEndUGen().setValue((float) (Math.random() * Math.random() * Math.random()) * 4000 + 10);
				// The rate follows either the LFO or the shared pitch glide, each about half the
				// time.
				if(Math.random() < 0.5) sp.setRate(lfo);
				else {
					sp.setRate(pitch);
				}
				// The level goes from 0.1 to 0.05 over 1 to 5 seconds and then to 0 over one
				// second, at which point the KillTrigger removes g from master.
				Envelope e = new Envelope(ac, 0.1f);
				Gain g = new Gain(ac, s.getNumChannels(), e);
				e.addSegment(0.05f, (float) Math.random() * 4000 + 1000);
				e.addSegment(0, 1000, new KillTrigger(g));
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
	 * Both branches read index 1, so the later settings come from indices 2 to 7, whichever branch
	 * runs.
	 */
	private void updateFromDecider(Decider d){
		int index = 0;
		float next = d.getStateFract(index++);
		if(Math.random() < next){
			next = d.getStateFract(index++);
			// The cutoff is 50 to 10050 Hz here and 5000 to 15000 Hz below.
			filterFreq.setValue(next * 10000 + 50);
		}else{
			next = d.getStateFract(index++);
			filterFreq.setValue(next * 10000 + 5000);
		}
		next = d.getStateFract(index++);
		// The pitch runs from 0.75 to 1.25, so a fraction of 0.5 gives 1.0.
		pitch.setValue(next * 0.5f + 0.75f);
		next = d.getStateFract(index++);
		adder = (int) (100 * next);
		next = d.getStateFract(index++);
		doLoop = Math.random() < next;
		next = d.getStateFract(index++);
		lfoCentre.setValue(next * 0.5f + 1);
		next = d.getStateFract(index++);
		lfoGain.setValue(next);
		next = d.getStateFract(index++);
		lfoFreq.setValue(next * 10 + 0.1f);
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
