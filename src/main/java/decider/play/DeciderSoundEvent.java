package decider.play;

import decider.core.Decider;

import net.beadsproject.beads.core.UGen;

/**
 * SoundEventUtil creates implementations with newInstance, so each needs a public no-argument
 * constructor and is initialised through init().
 */
public interface DeciderSoundEvent {

	/**
	 * Call this before use, so that the event has a chance to 
	 * set itself up.
	 */
	public void init();

	/**
	 * Output samples according to the audio context.
	 * @param output
	 * @param depth A guess for the level of recursive
	 * 	calls. Higher numbers indicate the event is being
	 *  called often. Use to control duration, density etc.
	 * @param d
	 * @return
	 */
	public UGen play(UGen output, int depth, Decider d);
	
	/**
	 * Use this to stop threads etc. when this object 
	 * is swapped out of use. Not guaranteed to be called! 
	 */
	public void destroy();

	/**
	 * The {@link Decider} this event prefers to be played with.
	 * @return
	 */
	public Decider getPreferredDecider();
	
}
