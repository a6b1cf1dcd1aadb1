/*
 * Sets up the same musebot responder, with a JACK-backed AudioContext started at class load and
 * handlers for timing, gain and kill messages. However, start() builds nothing, so no window,
 * master gain, envelope or decider agent is created.
 */
import de.sciss.net.OSCMessage;

import decider.play.DeciderAgent;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.core.Bead;
import net.beadsproject.beads.ugens.Envelope;
import net.beadsproject.beads.ugens.Gain;

import org.jaudiolibs.beads.AudioServerIO;
import org.musicalmetacreation.musebot.tools.MusebotAssistant;

public class Test extends Application implements MusebotAssistant.Responder{

	static final String name = "Decider Musebot";
	static final AudioContext ac = new AudioContext(new AudioServerIO.Jack(name));

	static{
		ac.start();
	}

	MusebotAssistant musebot;
	Envelope masterGainEnvelope;
	Gain masterGain;
	Text text;
	
	float tickCount = 0;
	float beatCount = 0;

	DeciderAgent deciderAgent;

	/**
	 * Prints the bot name, then waits one second before launching JavaFX; an interrupted wait is
	 * printed and the launch proceeds.
	 */
	public static void main(String[] args){
		System.out.println("Decider Musebot");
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
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				if(text != null){
					text.setText("Time: " + _tickCount + " (Tempo=" + tempo + ")");
				}
			}
		});
		// Worked example: tick 37 gives tickCount 5/16 = 0.3125 and beatCount (37 / 16) % 16 / 16
		// = 0.125.
		tickCount = (_tickCount % 16) / 16f;
		beatCount = ((_tickCount / 16) % 16) / 16f;
		deciderAgent.timeSignal(tickCount, beatCount);
	}

	@Override
	public void gain(float level, float time){
		masterGainEnvelope.clear();
		masterGainEnvelope.addSegment(level, time);
	}

	@Override
	public void kill(){
		masterGainEnvelope.clear();
		// Fades out over 5000 ms, then exits when the segment ends.
		masterGainEnvelope.addSegment(0.0f, 5000, new Bead(){
			@Override
			public void messageReceived(Bead message) {
				System.exit(0);
			}
		});
		masterGainEnvelope.lock(true);
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		
	}
	
}
