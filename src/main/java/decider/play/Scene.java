package decider.play;

import decider.core.Decider;

import java.io.Serializable;

import net.beadsproject.beads.core.UGen;

/**
 * Contains functionality for triggering a set of SoundEvents.
 * These parameterise methods for changing parameters of the SoundEvents. 
 *
 */
public interface Scene extends Serializable {

	/**
	 * Trigger all the relevant SoundEvents, using the scene's Decider.
	 * @param output
	 */
	public void process(UGen output);
	
	/**
	 * Pass input information to the decider used to select the appropriate
	 * sound events.
	 * @param i
	 * @param f
	 */
	public void setInputFract(int i, float f);

	/**
	 * This sets the decider for this scene.
	 * @param d
	 */
	public void setDecider(Decider d);
	
	/**
	 * This gets the decider this scene uses.
	 */
	public Decider getDecider();
	
	public String getName();
	
	public void setName(String s);
	
	/**
	 * DeciderAgent calls this just before replacing the scene, so release sound events here;
	 * SplitScene destroys its cached events.
	 */
	public void dispose();
}
