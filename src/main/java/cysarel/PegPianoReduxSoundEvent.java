/*
 * Drives a granular loop of one piano sample from a decider's state index. The first play call
 * builds a fixed chain on the given output: granular player, band filter, envelope gain, then
 * master gain. Later calls only retarget its glides and envelope. Each call restarts the envelope
 * with a 100 ms rise to a level that climbs with repeated calls, followed by a five-second fade.
 * Rate, pitch, randomness, pan spread and a rare position jump change only when the index differs
 * from the last call. Grain interval, grain size and filter frequency are refreshed every time.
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

public class PegPianoReduxSoundEvent implements DeciderSoundEvent {

    //sample and slider initiatorgc
    public static Slider staticGain; //used to hold global gain setting
    static
    {
        // Registers the sample under the key "peg" when the class loads, so setup can fetch it by
        // key alone.
        SampleManager.sample("peg", "audio/Pegs Piano/Piano_005_short.wav");
    }

    //beads stuff
    private GranularSamplePlayer gsp;
    private Envelope gainEnv;
    private Glide rate, pitch, rand, panRand, bandFreq;
    private Gain gain, master;
    /**
     * Index from the previous play call; starting at -1 makes the first call count as a change.
     */
    private int last = -1;

    @Override
    public void init() {
    }

    /**
     * Signal path is gsp, then bf, then gain (driven by gainEnv), then master (driven by the
     * slider), then output; the 200 ms Glides make later changes to rate, pitch and filter slide
     * smoothly.
     */
    private void setup(UGen output) {
        AudioContext ac = output.getContext();
        // The slider is static, so only the first instance to set up creates it and all later
        // instances share it.
        if (staticGain == null) staticGain = new Slider(ac,"",0,2,1);
        gsp = new GranularSamplePlayer(ac, SampleManager.sample("peg"));
        gsp.setLoopType(SamplePlayer.LoopType.LOOP_FORWARDS);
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
        bf.setQ(0.9f);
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
        // Each call raises the target by 0.1 over the current level, capped at 1.3. Clearing first
        // drops any pending fade, so the new rise starts at once and the level decays to 0 over
        // 5000 ms only if calls stop.
        float currentGain = gainEnv.getValue();
        currentGain = Math.min(1.3f, currentGain + 0.1f);
        gainEnv.clear();
        gainEnv.addSegment(currentGain, 100);
        gainEnv.addSegment(0, 5000);
        if (thisIndex != last) {
            //set up rate / pitch / randomness / pan
            float targetRate = 0;
            // Indexes up to 10 keep the rate at 0. Above that, the rate is the square of the last
            // two digits scaled into 0..0.1: index 150 gives 0.25*0.1 = 0.025, a very slow forward
            // crawl.
            if (thisIndex > 10) {
                targetRate = (float) Math.pow((thisIndex % 100) / 100f, 2);
                targetRate = 0.1f * targetRate;
            }
            rate.setValue(targetRate);
            // Every fourth index plays at double pitch (an octave up); all other indexes play at
            // 1.
            float targetPitch = (thisIndex % 4 == 0) ? 2f : 1f;
            pitch.setValue(targetPitch);
            // The fifth power keeps randomness near zero for small parameter values: 0.5 gives
            // 0.03125*0.5 = 0.015625.
            rand.setValue((float) Math.pow(DSEControl.getParameterA(decider), 5) * 0.5f);
            panRand.setValue(DSEControl.getParameterB(decider));
            if (DSEControl.getProbA(decider, 0.05f)) {
                //set new position
                double newPos = gsp.getSample().getLength() * (thisIndex % 128) / 128.0;
                gsp.setPosition(newPos);
            }
        } 
        last = thisIndex;
        //set up grain
        float interval = (float) Math.pow(DSEControl.getParameterC(decider), 4) * 60f + 2.5f;
        float size = 3 * interval * (DSEControl.getParameterD(decider) * 4f + 2);
        gsp.getGrainIntervalUGen().setValue(interval);
        gsp.getGrainSizeUGen().setValue(size);
        //set filter freq
        bandFreq.setValue(DSEControl.getFilterFreq(decider)*10000+1000);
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
        // Reads a serialized decider from a relative path on each call; any failure is printed and
        // gives null.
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
