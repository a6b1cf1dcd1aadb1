/*
 * Spawns short looping breath voices into a limiter capped at ten inputs, which feeds a gain on
 * the static slider. On every other call whose index differs from the previous one, a sample is
 * picked from the group with the decider's random generator. That sample is looped between 600 and
 * 700, filtered, and given an envelope that holds for 500 and then fades over 1000, after which
 * its gain is killed. The limiter is returned only on the first call.
 */
package elsafen;

import decider.core.Decider;
import decider.play.DSEControl;
import decider.play.DeciderSoundEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.events.KillTrigger;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.BiquadFilter;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.SamplePlayer;

public class BreathSoundEvent implements DeciderSoundEvent {
	
	static {
		SampleManager.group("breath", "audio/noattack");
	}
	
	@Override
	public void init() {
	}

	int time = 0;	
	int last = -1;
	
	PolyLimit pl;
	Gain g;
	
	@Override
	public UGen play(UGen output, int thisIndex, Decider decider) {
		AudioContext ac = output.getContext();
		if(g==null){
			if(BreathSoundEvent.staticGain == null)
				BreathSoundEvent.staticGain = 
					new Slider(ac, "", 0, 2, 1.0f);
			
			pl = new PolyLimit(ac, 2, 10);
			g = new Gain(ac, 2, BreathSoundEvent.staticGain);
			g.addInput(pl);
			output.addInput(g);
		}
		// time counts calls and last is updated on every call. A voice therefore starts only on
		// even-numbered calls that bring a new index, and an index change that arrives on an odd
		// call starts nothing.
		if(time%2==0 && last!=thisIndex){
			SamplePlayer s = new SamplePlayer(ac, SampleManager.fromGroup("breath", decider.getRng().nextInt(1000)));
			s.setLoopType(SamplePlayer.LoopType.LOOP_ALTERNATING);
			s.getLoopStartUGen().setValue(600.0f);
			s.getLoopEndUGen().setValue(700.0f);
			
			float gainVal = 0.5f * DSEControl.getGain(decider);
			Envelope gainEnvelope = new Envelope(ac, gainVal);
			// This local g shadows the field: it is the per-voice gain that the kill trigger
			// removes, not the shared output gain.
			Gain g = new Gain(ac, 2, gainEnvelope);
			// Rate is set by the index mod 200: below 50 gives 0.5, above 150 gives 2, 141 to 150
			// gives 3, and any other value keeps the player's default. E.g. index 345 gives 145,
			// so the rate is 3.
			if(thisIndex%200 <50)
				s.getRateUGen().setValue(0.5f);
			else if(thisIndex%200 >150)
				s.getRateUGen().setValue(2.0f);
			else if (thisIndex%200 >140)
				s.getRateUGen().setValue(3.0f);
			
			BiquadFilter bf = new BiquadFilter(ac, 2);
			bf.setQ(8.0f);
			// Filter centre runs from 1000 to 11000 for filter inputs 0 to 1, with a narrow Q of
			// 8.
			bf.setFrequency(1000.0f + DSEControl.getFilterFreq(decider) * 10000.0f);
			bf.addInput(s);
			g.addInput(bf);
			pl.addInput(g);
			
			gainEnvelope.addSegment(gainVal, 500);
			gainEnvelope.addSegment(0.0f, 1000, new KillTrigger(g));
		}
		last = thisIndex;
		// The post-increment means only the first call, when time is still 0, returns the limiter.
		if(time++ == 0)
			return pl;
		return null;
	}

	@Override
	public void destroy() {
		if(g!=null) g.kill();
	}

	@Override
	public Decider getPreferredDecider() {
		try (FileInputStream fis = new FileInputStream(new File("deciders/timpani_decider"));
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			Decider d = (Decider)ois.readObject();
			return d;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Slider staticGain;
	
}
