/*
 * Stand-in for the musebot toolkit's AudioErrorHandler, which no registry serves: tells whether
 * an audio context is producing audio, and shows an alert when it is not.
 */
package org.musicalmetacreation.musebot.tools;

import javafx.application.Platform;
import javafx.scene.control.Alert;

import net.beadsproject.beads.core.AudioContext;

public class AudioErrorHandler {

	/**
	 * True when the started context's time is still 0: no audio server runs it.
	 */
	public static boolean handleAudioError(AudioContext ac) {
		return ac.getTime() == 0;
	}

	public static void runAudioErrorAlert(String name) {
		Platform.runLater(() -> {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle(name);
			alert.setHeaderText("The audio of " + name + " could not start.");
			alert.setContentText("Is the JACK server running?");
			alert.show();
		});
	}
}
