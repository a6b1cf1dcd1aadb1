package decider.play;

import decider.core.Decider;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.beadsproject.beads.core.UGen;

/**
 * Manages selecting and editing which of two or more {@link DeciderSoundEvent} to trigger at a particular tick.
 * 
 * Selection is done by mapping the current leaf of the {@link Decider} to a fraction and
 * picking the event whose interval contains it.
 *
 */
public class SplitScene implements Scene{

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so the switch applies to every SplitScene at once.
	 */
	private static boolean playAll = false; //if set, play all events at each parse, otw choose a single event to play.

	private String name;

	//lower and upper bound of the last chosen interval.
	private transient float[] lastChosen;

	private transient Map<Class<? extends DeciderSoundEvent>, DeciderSoundEvent> events;

	/**
	 * Keys are interval upper bounds over 0..1; a fraction belongs to the first key strictly
	 * greater than it, or to 1 past the last key.
	 */
	private TreeMap<Float, Class<? extends DeciderSoundEvent>> eventTypes = 
			new TreeMap<Float, Class<? extends DeciderSoundEvent>>();

	private Decider decider;

	public SplitScene() {
		// -1 marks that no interval has been chosen yet; after deserialization the field is null
		// until process runs.
		lastChosen = new float[]{-1,-1};
	}
	
	@Override
	public void process(UGen output){
		decider.process();
		if(playAll){
			if(events == null){
				setupEvents();
			}
			for(DeciderSoundEvent dse : events.values()){
				dse.play(output, decider.getCurrentLeaf(), decider);
			}
			return;
		}
		// Leaf 0 gives 0 and leaf 3 of 4 gives 0.75.
		float fract = (float)decider.getCurrentLeaf()/(decider.getNumLeaves());
		float upperBound = getUpperBound(fract);
		float lowerBound = getLowerBound(fract);
		if(lastChosen == null){
			lastChosen = new float[2];
		}
		lastChosen[0] = lowerBound;
		lastChosen[1] = upperBound;
		// Looked up by exact upper bound; with keys 0.5 and 1.0, fract 0.3 picks the 0.5 event and
		// 0.5 picks the 1.0 event.
		DeciderSoundEvent myEvent = getEvent(upperBound);
		if(myEvent != null){
			//make the leaf index relative to the start of the chosen interval.
			int adjustedIndex = (int)(decider.getCurrentLeaf() - decider.getNumLeaves()*lowerBound);
			// Clamped so the event never gets a negative depth.
			adjustedIndex = Math.max(0, adjustedIndex);
			myEvent.play(output, adjustedIndex, decider);
		}
	}
	

	private void setupEvents() {
		events = new Hashtable<Class<? extends DeciderSoundEvent>, DeciderSoundEvent>();
		for(Class<? extends DeciderSoundEvent> eventType : eventTypes.values()){
			// A class that fails to build is left out, and tried again when it is next chosen.
			DeciderSoundEvent event = SoundEventUtil.eventFromClass(eventType);
			if(event != null){
				events.put(eventType, event);
			}
		}
		
	}

	private DeciderSoundEvent getEvent(float intervalMarker){
		DeciderSoundEvent result = null;
		Class<? extends DeciderSoundEvent> eventType = eventTypes.get(intervalMarker);
		if(eventType == null){
			return null;
		}
		// events is transient, so it is rebuilt lazily after deserialization.
		if(events == null){
			events = new Hashtable<Class<? extends DeciderSoundEvent>, DeciderSoundEvent>();
		}
		result = events.get(eventType);
		if(result == null){
			//create
			result = SoundEventUtil.eventFromClass(eventType);
			if(result != null){
				events.put(eventType, result);
			}
		}
		return result;
	}
	
	private float getLowerBound(float x){
		float result = 0;
		for(float key : eventTypes.keySet()){
			if(x < key){
				break;
			}else{
				result = key;
			}
		}
		return result;
	}

	private float getUpperBound(float x){
		float result = 1;
		for(float key : eventTypes.keySet()){
			if(x < key){
				result = key;
				break;
			}
		}
		return result;
	}

	/**
	 * Set the inputs on the current decider right now.
	 * @param i The input index
	 * @param f
	 */
	@Override
	public void setInputFract(int i, float f) {
		decider.setInputFract(i, f);
	}
	
	@Override
	public void setDecider(Decider d) {
		decider = d;
	}

	@Override
	public Decider getDecider() {
		return decider;
	}
	
	public void addEvent(float upperBound, Class<? extends DeciderSoundEvent> cclass){
		eventTypes.put(upperBound, cclass);
		setupEvents();
	}
	
	/**
	 * upperBound must equal an existing key exactly; the cached instance is keyed by class, so it
	 * survives the move.
	 */
	public void moveEvent(float upperBound, float newUpperBound){
		Class<? extends DeciderSoundEvent> cclass = eventTypes.get(upperBound);
		eventTypes.remove(upperBound);
		eventTypes.put(newUpperBound, cclass);
	}
	

	public void removeEvent(float fract){
		// Removes the interval containing fract, so a fract equal to a key removes the next
		// interval.
		float upperBound = getUpperBound(fract);
		eventTypes.remove(upperBound);
		setupEvents();
	}
	
	/**
	 * A live ascending view; removing from it removes intervals.
	 */
	public Set<Float> intervals(){
		return eventTypes.keySet();
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The lower and upper bound of the interval chosen on the last call to process.
	 * 
	 * @return
	 */
	public float[] getLastSelectedRange(){
		return lastChosen;
	}

	public String getEventName(float f) {
		return eventTypes.get(f).getSimpleName();
	}

	public void replaceEvent(float fract, Class<? extends DeciderSoundEvent> cclass) {
		float upperBound = getUpperBound(fract);
		eventTypes.put(upperBound, cclass);		
	}

	@Override
	public void dispose() {
		if(events == null){
			return;
		}
		for(DeciderSoundEvent event : events.values()){
			event.destroy();
		}
	}



}
