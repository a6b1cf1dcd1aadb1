/*
 * Runs a decider on every process call and plays the sound events switched on for the decider's
 * current position. A grid holds, for each event class, one flag per slice of the decider's leaf
 * range. Events are created the first time they are needed and cached by class. The cache is
 * transient, so after deserialization it is rebuilt from scratch, and dispose destroys whatever it
 * currently holds.
 */
package decider.play;

import decider.core.Decider;

import java.util.Hashtable;
import java.util.Map;

import net.beadsproject.beads.core.UGen;

public class XScene implements Scene {

	private static final long serialVersionUID = 1L;

	public static final int DIVISIONS = 20;
	private Decider decider;
	private String name;
	private float richterScale;
	//For each event class, whether it plays in each division of the decider's leaves.
	private boolean[][] state = new boolean[SoundEventUtil.eventClasses.length][DIVISIONS];
	private transient Map<Class<? extends DeciderSoundEvent>, DeciderSoundEvent> events;

	@Override
	public void dispose() {
		if (events != null) {
			for (DeciderSoundEvent event : events.values()) {
				event.destroy();
			}
		}
	}

	@Override
	public void process(UGen output) {
		if (decider != null) {
			decider.process();

			// Leaf position as a fraction of all leaves; e.g. leaf 7 of 40 gives 0.175, and 0.175
			// * 20 truncates to division 3.
			float fract = (float) decider.getCurrentLeaf() / decider.getNumLeaves();
			//Map the current leaf to a division index.
			int index = (int) (fract * DIVISIONS);
			//For each state array...
			for (int i = 0; i < state.length; i++) {
				//...if it's true in the current division...
				if (state[i][index]) {
					//...get the sounds and play them!!
					Class<? extends DeciderSoundEvent> myEventClass = SoundEventUtil.eventClasses[i];
					if (events == null) {
						events = new Hashtable<Class<? extends DeciderSoundEvent>, DeciderSoundEvent>();
					}
					DeciderSoundEvent myEvent = events.get(myEventClass);
					if (myEvent == null) {
						myEvent = SoundEventUtil.eventFromClass(myEventClass);
						// A class that yields no event is skipped without caching, so creation is
						// tried again on the next call where it is active.
						if (myEvent == null) {
							continue;
						}
						events.put(myEventClass, myEvent);
					}
					myEvent.play(output, decider.getCurrentLeaf(), decider);
				}
			}
		}
	}

	public boolean[][] getStateArray() {
		return state;
	}
	
	@Override
	public void setInputFract(int input, float fract) {
		// Requires a decider to have been set first.
		decider.setInputFract(input, fract);
	}

	@Override
	public void setDecider(Decider d) {
		decider = d;
	}

	@Override
	public Decider getDecider() {
		return decider;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public float getRichterScale() {
		return richterScale;
	}

	public void setRichterScale(float richterScale) {
		this.richterScale = richterScale;
	}

}
