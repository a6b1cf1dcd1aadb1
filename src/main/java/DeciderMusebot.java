/*
 * Runs a musebot agent that drives a Decider-based sound scene from live audio analysis and the
 * ensemble's timing messages. A shared JACK-backed AudioContext is started when the class loads.
 * start() then builds a master gain fed by an envelope and registers this object for musebot
 * callbacks. It also builds the decider agent with an input analyzer and control windows, and
 * shows a small status window. time() turns tick counts into fractions for the agent, gain() ramps
 * the master envelope, and kill() fades out and exits.
 */
import de.sciss.net.OSCMessage;

import decider.core.Decider;
import decider.drawing.ControlPanel;
import decider.drawing.SoundEventSliders;
import decider.play.DeciderAgent;
import decider.play.DeciderSoundEvent;
import decider.play.XScene;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import elsafen.BreathSoundEvent;

import net.beadsproject.beads.analysis.FeatureExtractor;
import net.beadsproject.beads.analysis.featureextractors.Frequency;
import net.beadsproject.beads.analysis.featureextractors.MFCC;
import net.beadsproject.beads.analysis.featureextractors.Power;
import net.beadsproject.beads.analysis.featureextractors.SpectralCentroid;
import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.Bead;
import net.beadsproject.beads.gui.AudioInputGUI;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;

import org.jaudiolibs.beads.AudioServerIO;
import org.musicalmetacreation.musebot.tools.AudioErrorHandler;
import org.musicalmetacreation.musebot.tools.MusebotAssistant;

public class DeciderMusebot extends Application implements MusebotAssistant.Responder{

	static final String name = "Decider Musebot";
	/**
	 * Shared and started in the static block, so audio processing is already running when main()
	 * launches JavaFX.
	 */
	static final AudioContext ac = new AudioContext(new AudioServerIO.Jack(name));

	static{
		ac.start();
	}

	MusebotAssistant musebot;
	Envelope masterGainEnvelope;
	Gain masterGain;
	Text text;
	
	/**
	 * For non-negative tick counts both hold sixteenths in [0, 1), recomputed on each time() call.
	 */
	float tickCount = 0;
	float beatCount = 0;

	DeciderAgent deciderAgent;

	/**
	 * Waits one second before launching JavaFX; an interrupted sleep is only printed and the
	 * launch still goes ahead.
	 */
	public static void main(String[] args){
		try {
			System.out.println("Waiting");
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("Launching");
		launch(args);
	}

	@Override
	public void incoming(OSCMessage msg){
	}

	@Override
	public void time(float tempo, int _tickCount) {
		// JavaFX nodes may only be changed on the FX application thread, so the label update is
		// queued there; text stays null until start() has created it.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				if(text != null){
					text.setText("Time: " + _tickCount + " (Tempo=" + tempo + ")");
				}
			}
		});
		// Worked example: for tick 37, tickCount is 37 % 16 = 5, giving 5/16 = 0.3125, and
		// beatCount is (37 / 16 = 2) % 16 = 2, giving 2/16 = 0.125.
		tickCount = (_tickCount % 16) / 16f;
		beatCount = ((_tickCount / 16) % 16) / 16f;
		// Timing messages can arrive before startDecider() has built the agent, so they are
		// dropped until then.
		if(deciderAgent != null)
			deciderAgent.timeSignal(tickCount, beatCount);
	}

	@Override
	public void gain(float level, float time){
		// Clearing first drops any ramp still in progress, so the new level is approached from the
		// current value over the given time.
		masterGainEnvelope.clear();
		masterGainEnvelope.addSegment(level, time);
	}

	@Override
	public void kill(){
		masterGainEnvelope.clear();
		// Fades to silence over 5000 ms and exits the process when that segment completes; locking
		// the envelope keeps later gain() calls from cutting the fade short.
		masterGainEnvelope.addSegment(0.0f, 5000, new Bead(){
			@Override
			public void messageReceived(Bead message) {
				System.exit(0);
			}
		});
		masterGainEnvelope.lock(true);
	}

	@Override
	public void start(Stage stage) throws Exception {
		// The audio check runs first, but its alert is shown only at the end, after the window is
		// up.
		boolean audioError = AudioErrorHandler.handleAudioError(ac);
		musebot = new MusebotAssistant();
		// The envelope starts at 1, full level, and drives the two-channel master gain that is
		// later handed to the decider agent.
		masterGainEnvelope = new Envelope(ac, 1);
		masterGain = new Gain(ac, 2, masterGainEnvelope);
		ac.out.addInput(masterGain);
		// Registered only after the envelope exists, because gain() and kill() use it as soon as
		// messages arrive.
		musebot.respondWith(this);
		System.out.println(".....");
		this.startDecider();
		text = new Text("Starting");
		System.out.println("Keys agent is running.");
		StackPane root = new StackPane();
		root.getChildren().add(text);
		Scene scene = new Scene(root, 300, 250);
		stage.setTitle("Musebot Keys Agent!");
		stage.setScene(scene);
		stage.show();
		stage.centerOnScreen();
		// Closing the window ends the whole process, including the running audio context.
		stage.setOnCloseRequest(new EventHandler<WindowEvent>(){

			@Override
			public void handle(WindowEvent event) {
				System.exit(0);
			}
			
		});
		if(audioError)
			AudioErrorHandler.runAudioErrorAlert(name);
	}
	
	void startDecider(){
		
		DeciderSoundEvent event = new BreathSoundEvent();
		decider.play.Scene s = new XScene();
		Decider d = event.getPreferredDecider();
		// The decider is given eight inputs; the leaf count printed next depends on the event's
		// preferred decider.
		d.setNumInputs(8);
		System.out.println("NUM LEAVES: " + d.getNumLeaves());
		s.setDecider(d);
		s.getDecider().centerState();
		
		List<Class<? extends FeatureExtractor<?, ?>>> extractors = new ArrayList<Class<? extends FeatureExtractor<?,?>>>();
		extractors.add(SpectralCentroid.class);
		extractors.add(Frequency.class);
		extractors.add(Power.class);
		extractors.add(MFCC.class);

		// Opens the live input window whose analyzer, using these four extractors, supplies the
		// agent's input features.
		AudioInputGUI inputGUI = AudioInputGUI.createAndShow(ac, extractors);
		
		deciderAgent = new DeciderAgent(s, masterGain, inputGUI.getAnalyzer());
		ControlPanel.draw(deciderAgent);
		SoundEventSliders.createAndShow(ac);
		
		// load the saved scene in the background and switch to it
		new Thread(){
			public void run(){
				// The path is relative to the working directory; on a missing file or failed
				// deserialization the error is printed and the agent keeps the XScene it was built
				// with.
				File f = new File("scenes/__A_Winner");
				try (FileInputStream fis = new FileInputStream(f);
						ObjectInputStream ois = new ObjectInputStream(fis)) {
					decider.play.Scene newS = (decider.play.Scene) ois.readObject();
					newS.setName(f.getName());
					deciderAgent.setCurrentScene(newS);
				} catch (IOException | ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	
}
