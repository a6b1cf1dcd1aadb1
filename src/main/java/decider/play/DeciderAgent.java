package decider.play;

import decider.core.Decider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import net.beadsproject.beads.analysis.Analyzer;
import net.beadsproject.beads.analysis.FeatureFrame;
import net.beadsproject.beads.analysis.SegmentListener;
import net.beadsproject.beads.analysis.featureextractors.Frequency;
import net.beadsproject.beads.analysis.featureextractors.MFCC;
import net.beadsproject.beads.analysis.featureextractors.Power;
import net.beadsproject.beads.analysis.featureextractors.SpectralCentroid;
import net.beadsproject.beads.core.TimeStamp;
import net.beadsproject.beads.core.UGen;
import net.beadsproject.beads.data.Pitch;

/**
 * Contains a set of scenes. These can be flipped through. Each {@link Scene} has an associated {@link Decider}.
 * We manage querying this decider for data to generate sound.
 * 
 * The DeciderAgent listens to the incoming audio, and reflects the audio features into the Decider as inputs. When the timer for the current Scene has elapsed, we flip to the next queued one.
 * 
 */
public class DeciderAgent {

	private ArrayList<SceneChangeListener> sceneChangeListeners;
	private Scene currentScene;

	private Queue<Scene> futureScenes;

	private UGen output;

	private Analyzer listener;

	private Timer timer;
	
	private float[] inputData;

	/**
	 * The timer must exist before setCurrentScene, which resets it.
	 */
	public DeciderAgent(Scene initialScene, UGen out, Analyzer analyzer) {
		output = out;
		futureScenes = new LinkedList<Scene>();
		sceneChangeListeners = new ArrayList<SceneChangeListener>();
		timer = new Timer();
		setCurrentScene(initialScene);
		listener = analyzer;
		//load up the input data array, first 0,1 are time, rest from audio.
		inputData = new float[8];
		listener.addSegmentListener(new SegmentListener(){
			@Override
			public void newSegment(TimeStamp start, TimeStamp end) {
				// A null frame leaves the inputs unchanged, so the scene gets the previous values.
				FeatureFrame ff = listener.getLastLowLevelFrame();
				if(currentScene == null)
				{
					System.out.println("DeciderAgent: scene == null, waiting...");
					return;
				}
				//transfer the data over
				setDeciderStatesFromFeatureFrame(ff);
				//process scene 
				currentScene.process(output);
				//update scene
				timer.tick((currentScene.getDecider().getStateFract(0) + currentScene.getDecider().getStateFract(1)) / 10000f);
				// The timer advanced by (state 0 + state 1)/10000, e.g. 0.0001 when both are 0.5.
				if(timer.timeElapsed()){
					flipToNextScene();
				}
			}
		});
	}

	private void setDeciderStatesFromFeatureFrame(FeatureFrame ff) {
		getInputDataFromFeatures(ff, inputData);

		// Only slots 0 to 5 reach the scene.
		for (int i = 0; i < 6; i++) {
			currentScene.setInputFract(i, inputData[i]);
		}
	}
	
	/**
	 * Fills slots 2-7 from a feature frame; a slot whose feature is absent keeps its old value.
	 */
	public static void getInputDataFromFeatures(FeatureFrame ff, float[] inputData){
		
		if(ff == null){
			return;
		}
		
		
		Float f;
					//set the inputs
			f = ((Float)ff.get(SpectralCentroid.class.getSimpleName()));
			if(f != null){
				// MIDI note over 127 puts audible pitches near 0..1; 440 Hz is note 69, giving
				// about 0.54.
				inputData[2] = Pitch.ftom(f) / 127f;
			}

			f = (Float) ff.get(Frequency.class.getSimpleName());
			if (f != null) {
				inputData[3] = Pitch.ftom(f) / 127f;
				
				// A NaN beat count in slot 1 is set to 1.0, but only when a frequency was found.
				if(Float.isNaN(inputData[1])){
					inputData[1] = 1.0f;
				}
			}
			
			f = (Float) ff.get(Power.class.getSimpleName());
			if(f != null){
				inputData[4] = f * 10f;
			}
			
			// The MFCC array must hold at least 15 coefficients for indices 0, 7 and 14.
			if(ff.get(MFCC.class.getSimpleName()) == null){
				return;
			}
			f = ((float[]) ff.get(MFCC.class.getSimpleName()))[0];
			if(f != null){
				inputData[5] = f / 4f;
			}
			
			f = ((float[]) ff.get(MFCC.class.getSimpleName()))[7];
			if(f != null){
				inputData[6] = (f + 0.5f) / 4f;
			}
			
			f = ((float[]) ff.get(MFCC.class.getSimpleName()))[14];
			if(f != null){
				inputData[7] = (f + 0.5f) / 4f;
			}
	}


	/**
	 * The current scene's time has elapsed. Flip to next.
	 */
	public void flipToNextScene(){
		// With an empty queue nothing changes and the current scene keeps playing.
		if(futureScenes.peek() != null){
			//call the dispose method on the current scene
			if(currentScene != null){
				currentScene.dispose();
			}
			currentScene = futureScenes.poll();
			// Listeners see the new scene after the old one is disposed; the timer restarts
			// afterwards.
			for(SceneChangeListener scl : sceneChangeListeners){
				scl.sceneChanged(currentScene);
			}
			timer.reset();
		}
	}

	public void addSceneChangeListener(SceneChangeListener scl){
		sceneChangeListeners.add(scl);
	}

	public void removeSceneChangeListener(SceneChangeListener scl){
		sceneChangeListeners.remove(scl);
	}

	public Scene getCurrentScene() {
		return currentScene;
	}

	public void setCurrentScene(Scene scene) {
		if (currentScene != null) {
			//call the dispose method on the current scene
			currentScene.dispose();
		}
		currentScene = scene;
		for(SceneChangeListener scl : sceneChangeListeners){
			scl.sceneChanged(currentScene);
		}
		timer.reset();
		
	}

	public void addSceneToQueue(Scene scene) {
		futureScenes.add(scene);
	}

	public Decider getDecider() {
		return currentScene.getDecider();
	}

	/**
	 * Returns the live queue, so changes through it affect upcoming flips.
	 */
	public Queue<? extends Scene> getFutureScenes() {
		return futureScenes;
	}

	public Timer getTimer() {
		return timer;
	}
	
	/**
	 * Stored now, forwarded to the scene with the next analysed segment.
	 */
	public void timeSignal(float tickCount, float beatCount) {
		inputData[0] = tickCount;
		inputData[1] = beatCount;
	}

	public static interface SceneChangeListener{
		public void sceneChanged(Scene newScene);
	}

}
