/*
 * Drives a granular loop of one oven-squeak sample from a decider's state index. The first play
 * call builds a fixed chain on the given output: granular player, band filter, envelope gain, then
 * master gain. Later calls only retarget its glides and envelope. Each call nudges the envelope up
 * and schedules a five-second fade, so steady calls keep the sound going and silence lets it die
 * away. Rate, pitch, randomness, pan spread and a possible position jump change only when the
 * index differs from the last call. Grain timing and filter frequency are refreshed on every call.
 */
package cysarel;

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
import net.beadsproject.beads.ugens.GranularSamplePlayer;
import net.beadsproject.beads.ugens.SamplePlayer;

public class CucinaReduxSoundEvent implements DeciderSoundEvent {

    //sample and slider initiatorgc
    public static Slider staticGain; //used to hold global gain setting
    static
    {
        // Registers the sample under the key "cucina" when the class loads, so setup can fetch it
        // by key alone.
        SampleManager.sample("cucina", "audio/OvenSqueek/oven_squeek.aiff");
    }

    //beads stuff
    private GranularSamplePlayer gsp;
    private Envelope gainEnv;
    private Glide rate, pitch, rand, panRand, bandFreq;
    private Gain gain, master;
    /**
     * Index from the previous play call; starting at -1 makes the very first call count as a
     * change.
     */
    private int last = -1;

    @Override
    public void init() {
    }

    /**
     * Signal path is gsp, then bf, then gain (driven by gainEnv), then master (driven by the
     * slider), then output; the 200 ms Glides make later setValue calls on rate, pitch and filter
     * slide rather than jump.
     */
    private void setup(UGen output) {
        AudioContext ac = output.getContext();
        // The slider is static, so only the first instance of this class to set up creates it and
        // all later instances share that one level.
        if (staticGain == null) staticGain = new Slider(ac,"",0,2,1);
        gsp = new GranularSamplePlayer(ac, SampleManager.sample("cucina"));
        gsp.setLoopType(SamplePlayer.LoopType.LOOP_BACKWARDS);
        rate = new Glide(ac,0,200);
        gsp.setRate(rate);
        pitch = new Glide(ac,1,200);
        gsp.setPitch(pitch);
        rand = new Glide(ac,0);
        gsp.setRandomness(rand);
        panRand = new Glide(ac,0);
        gsp.setRandomPan(panRand);
        bandFreq = new Glide(ac,0,200);
        BiquadFilter bf = new BiquadFilter(ac, 2);
        bf.setFrequency(bandFreq);
        bf.setQ(0.8f);
        gainEnv = new Envelope(ac,0);
        gain = new Gain(ac,2,gainEnv);
        bf.addInput(gsp);
        gain.addInput(bf);
        master = new Gain(ac, 2, staticGain);
        master.addInput(gain);
        output.addInput(master);
    }

    @Override
    public UGen play(UGen output, int thisIndex, Decider decider) {
        boolean init = false;
        if (gsp == null) {
            setup(output);
            init = true;
        }
        // Builds from the current level rather than a fixed value: repeated calls raise it by 0.03
        // each, capped at 1, and the added segment then ramps toward 0 over 5000 ms.
        float currentGain = gainEnv.getValue();
        currentGain = Math.min(1, currentGain + 0.03f);
        gainEnv.setValue(currentGain);
        gainEnv.addSegment(0, 5000);
        if (thisIndex != last) {
            //set up rate / pitch / randomness / pan
            float targetRate = 0;
            // Indexes up to 10 keep the rate at 0. Above that, the last two digits are squared and
            // mapped into -2..2: index 150 gives 0.5 squared = 0.25, then 4*0.25-2 = -1.
            if (thisIndex > 10) {
                targetRate = (float) Math.pow((thisIndex % 100) / 100f, 2);
                targetRate = 4 * targetRate - 2;
            }
            rate.setValue(targetRate);
            // Pitch rises from 1 toward 1.5 with the index modulo 200; index 300 gives 1 + 100/400
            // = 1.25.
            float targetPitch = 1 + ((thisIndex % 200) / 400f);
            pitch.setValue(targetPitch);
            // The fifth power keeps randomness tiny for small parameter values: 0.5 gives
            // 0.03125*0.2 = 0.00625.
            rand.setValue((float) Math.pow(DSEControl.getParameterA(decider), 5) * 0.2f);
            panRand.setValue(DSEControl.getParameterB(decider));
            if (DSEControl.getProbA(decider, 0.2f)) {
                //set new position
                double newPos = gsp.getSample().getLength() * (thisIndex % 32) / 32.0;
                gsp.setPosition(newPos);
            }
        } 
        last = thisIndex;
        //set up grain
        float interval = (float) Math.pow(DSEControl.getParameterC(decider), 2) * 40f + 2;
        float size = 2 * interval * (decider.getStateFract(3) * 4f + 2);
        gsp.getGrainIntervalUGen().setValue(interval);
        gsp.getGrainSizeUGen().setValue(size);
        //set filter freq
        bandFreq.setValue(DSEControl.getFilterFreq(decider)*5000f+1000);
        // Only the call that built the chain hands back gain; every later call returns null.
        return init ? gain : null;
    }

    @Override
    public void destroy() {
        // The null check covers destroy being called before any play, when nothing was built.
        if (master != null) master.kill();
    }

    @Override
    public Decider getPreferredDecider() {
        // Reads a serialized decider from a relative path on each call; any failure, including a
        // missing file or a wrong class, is printed and gives null.
        try (FileInputStream fis = new FileInputStream(new File("deciders/bird_decider"));
                ObjectInputStream ois = new ObjectInputStream(fis)) {
            Decider d = (Decider) ois.readObject();
            return d;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
