/*
 * Receives the sound event class chosen in DeciderSoundEventManagerPanel.
 */
package decider.drawing;

import decider.play.DeciderSoundEvent;

public interface DeciderSoundEventManagerPanelListener {
	public void setSoundEvent(Class<? extends DeciderSoundEvent> clazz);
}
