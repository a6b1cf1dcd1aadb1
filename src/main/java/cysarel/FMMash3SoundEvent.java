/*
 * Spawns short two-operator FM voices into a voice-limited mixer, at most on every other play
 * call. The first call builds a PolyLimit of ten voices feeding a master gain tied to the
 * class-wide slider. Each new voice is a sine modulator driving a sine carrier's frequency, with
 * an envelope gain that kills the voice when its last segment ends. Note choice walks a fixed MIDI
 * table through a counter stepped twice per voice, with occasional random resets and direction
 * flips. play always returns null.
 */
package cysarel;

import decider.core.Decider;
import decider.play.DeciderSoundEvent;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.Buffer;
import net.beadsproject.beads.data.Pitch;
import net.beadsproject.beads.events.KillTrigger;
import net.beadsproject.beads.gui.Slider;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Function;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.PolyLimit;
import net.beadsproject.beads.ugens.WavePlayer;

public class FMMash3SoundEvent implements DeciderSoundEvent {

    public static Slider staticGain; //used to hold global gain setting

    int lastIndex, count;
    /**
     * MIDI note table; the walker reads it modulo its length of 15.
     */
    int[] pitches = new int[] {60, 61, 64, 67, 76, 77, 79, 81, 90, 92, 93, 100, 101, 104, 110};
    /**
     * Walk position; starting or resetting at 1000 allows many downward steps before it goes
     * negative, and 1000%15 = 10 selects note 93.
     */
    int index = 1000;
    boolean dir;

    PolyLimit pl;

    @Override
    public void init() {
    }

    @Override
    public UGen play(UGen output, int thisIndex, Decider decider) {
        UGen result = null;
        AudioContext ac = output.getContext();
        if (pl == null) {
            pl = new PolyLimit(ac, 2, 10);
            if (staticGain == null) staticGain = new Slider(ac, "", 0, 2, 1);
            Gain main = new Gain(ac, 2, staticGain);
            main.addInput(pl);
            output.addInput(main);
        }
        // All work happens only on even call counts, which halves both voice spawning and the
        // random resets below.
        if (count % 2 == 0) {
            // A voice starts with a 10% chance when the index changed, plus a 1% chance on any
            // even call.
            if ((lastIndex != thisIndex && Math.random() < 0.1f) || (Math.random() < 0.01f)) {
                int next = 0;
                // next reads consecutive state fractions so each choice draws on its own value;
                // fraction 0.6 gives div = 3, so note 60 becomes about 785 Hz.
                int div = (int)(decider.getStateFract(next++)*4) + 1;
                float freq1 = Pitch.mtof(pitches[index % pitches.length])*div;
                index = index + (dir ? 1 : -1);
                // A negative index would make the modulo negative and step outside the array, so
                // the walker jumps back to 1000.
                if (index < 0) {
                    index = 1000;
                }
                // The carrier base is the next note in the walk, one octave lower.
                float freq2 = Pitch.mtof(pitches[index % pitches.length] - 12);
                index = index + (dir ? 1 : -1);
                if (index < 0) {
                    index = 1000;
                }
                div = (int)(decider.getStateFract(next++)*32) + 1;
                // Modulator frequency is freq1 divided by 1..32, taken from the next fraction.
                WavePlayer op1 = new WavePlayer(ac, freq1/div, Buffer.SINE);
                float mod = decider.getStateFract(next++);
                Function f1 = new Function(op1) {
                    @Override
                    public float calculate() {
                        // Carrier frequency swings around freq2 by up to 1000*mod Hz, following
                        // the modulator's output.
                        return x[0] * 1000 * mod + freq2;
                    }
                };
                WavePlayer op2 = new WavePlayer(ac, f1, Buffer.SINE);
                Envelope e = new Envelope(ac, 0f);
                Gain g = new Gain(ac, 1, e);
                g.addInput(op2);
                pl.addInput(g);
                // Every voice starts from silence with a 100 ms attack to 0.05.
                e.addSegment(0.005f, 100);
                float decay = decider.getStateFract(next++);
                // In the rare branch (under 1%), the level stays at 0.05 for 10000*decay ms, then
                // fades over 500 ms and kills the voice.
                if (decider.getStateFract(next++) < 0.01f) {
                    e.addSegment(0.05f, 10000*decay);
                    e.addSegment(0f, 500, new KillTrigger(g));
                } else {
                    // Otherwise there are even odds between one long fade to zero and a hold
                    // followed by a 500 ms fade. Every shape ends in a KillTrigger so finished
                    // voices are removed.
                    if (decider.getStateFract(next++) < 0.5f) {
                        e.setValue(0.05f);
                        e.addSegment(0f, 10000*decay, new KillTrigger(g));
                    } else {
                        e.setValue(0.05f);
                        e.addSegment(0.05f, 10000*decay);
                        e.addSegment(0f, 500, new KillTrigger(g));
                    }
                }
            }
            lastIndex = thisIndex;
            // Each of these has a 1% chance per even call: resetting the walk to 1000 and
            // reversing its direction.
            if (Math.random() < 0.01f) index = 1000;
            if (Math.random() < 0.01f) dir = !dir;
        }
        count++;
        return result;
    }

    @Override
    public void destroy() {
    }

    @Override
    public Decider getPreferredDecider() {
        return null;
    }

}
