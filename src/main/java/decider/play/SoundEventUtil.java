package decider.play;

import cydavex.BeatTwistSoundEvent;
import cydavex.ElasticKitSoundEvent;
import cydavex.NoiseMashSoundEvent;
import cydavex.StewKitSoundEvent;

import cysarel.CucinaReduxSoundEvent;
import cysarel.FMMash3SoundEvent;
import cysarel.PegPianoReduxSoundEvent;
import cysarel.PlainToneEvent;
import cysarel.PlainToneEvent2;

import elsafen.PotTapSoundEvent;

/**
 * A set of utility functions for dealing with sound events
 * as specified in this sub-project...
 *
 */
public class SoundEventUtil {

	/**
	 * Every listed class needs a public no-argument constructor, since instances are made with
	 * newInstance.
	 */
	public static final Class<? extends DeciderSoundEvent>[] eventClasses = 
			new Class[]{
			ElasticKitSoundEvent.class,
			StewKitSoundEvent.class,
			NoiseMashSoundEvent.class,
			BeatTwistSoundEvent.class,
			FMMash3SoundEvent.class,
			PlainToneEvent2.class,
			PlainToneEvent.class,
			PegPianoReduxSoundEvent.class,
			PotTapSoundEvent.class,
			CucinaReduxSoundEvent.class
			};
	
	static {
		//test that each event class can be created
		for(Class<? extends DeciderSoundEvent> c : eventClasses){
			// Runs once at class load; each instance is built, initialised and dropped, and a
			// failure only prints a stack trace.
			eventFromClass(c);
		}
	}
	
	
	/**
	 * Create a new event of this class to return. Calls
	 * init().
	 * 
	 * @param cclass
	 * @return
	 */
	public static DeciderSoundEvent eventFromClass(Class<? extends DeciderSoundEvent> cclass){
		try {
			// Any failure, including one in init, is printed and yields null.
			DeciderSoundEvent newEvent = cclass.newInstance();
			newEvent.init();
			return newEvent;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}
}
