/*
 * Plays ride cymbal hits from a sample group, with the sample chosen by index. The first play call
 * builds a shared bus and attaches it to the output: a voice limiter, a band filter, then a gain
 * driven by the static slider. Every call retunes the filter. Some calls add a one-shot voice to
 * the limiter, with its own rising envelope and a playback rate picked from the index.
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
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.BiquadFilter;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.SamplePlayer;

public class CymbalSoundEvent implements DeciderSoundEvent {

    public static Slider staticGain;

    static {
        SampleManager.group("drm", "audio/Ride", 10);
    }


    int time = 0;
    int last = -1;
    PolyLimit pl;
    Glide filtFreq;
    BiquadFilter bf;
    Gain g;


    @Override
    public void init() {}

    @Override
    public UGen play(UGen output, int thisIndex,
                     Decider decider) {
        AudioContext ac = output.getContext();

        if(pl == null){
            if (staticGain == null) {
                staticGain = new Slider(ac, "", 0, 2, 1);
            }
            // Caps the bus at 10 simultaneous stereo hit voices.
            pl = new PolyLimit(ac, 2, 10);
            filtFreq = new Glide(ac, 0, 200);
            bf = new BiquadFilter(ac, 2);
            bf.setFrequency(filtFreq);
            bf.setQ(0.7f);
            bf.addInput(pl);
            g = new Gain(ac, 2, staticGain);
            g.addInput(bf);
            output.addInput(g);
        }

        filtFreq.setValue(300 + 10000 * DSEControl.getFilterFreq(decider));

        // Fires only when time % 4 is 0 or 1 and equals a random 0 or 1, and the index has
        // changed. For example, time 5 fires if nextInt gives 1, while times 2 and 3 never fire.
        // The random draw is made on every call.
        if(time%4 == decider.getRng().nextInt(2) && last != thisIndex){
            SamplePlayer s = new SamplePlayer(ac, SampleManager.fromGroup("drm", thisIndex));
            float gainVal = 0.5f * DSEControl.getGain(decider);
            Envelope gainEnv = new Envelope(ac, 0);
            gainEnv.addSegment(gainVal, 400 * DSEControl.getDuration(decider));
            // A per-hit gain, separate from the field g that holds the bus gain.
            Gain g = new Gain(ac, 2, gainEnv);
            float detune = 0.1f * DSEControl.getParameterA(decider);
            // Index % 200 below 50 gives half speed, 141 to 150 double speed and above 150 normal
            // speed, each plus the detune; 50 to 140 leave the rate unset.
            if(thisIndex%200 < 50){
                s.getRateUGen().setValue(0.5f+detune);
            }
            else if(thisIndex%200 > 150) {
                s.getRateUGen().setValue(1.0f+detune);
            }
            else if(thisIndex%200 > 140){
                s.getRateUGen().setValue(2.0f+detune);
            }
            g.addInput(s);
            // When the sample finishes, its gain is killed, which frees a limiter slot.
            s.setKillListener(g);
            pl.addInput(g);
        }

        last = thisIndex;
        // Returns the filter only on the first call, while time is still 0.
        return time++ == 0 ? bf : null;

    }



    @Override
    public void destroy() {
        if(g != null) {
            g.kill();
        }
    }

    @Override
    public Decider getPreferredDecider() {
        try (FileInputStream fis = new FileInputStream(new File("deciders/cymbal_decider2"));
                ObjectInputStream ois = new ObjectInputStream(fis)) {
            Decider d = (Decider) ois.readObject();
            return d;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
