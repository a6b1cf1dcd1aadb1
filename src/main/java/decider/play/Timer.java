/*
 * Adds each ticked amount to a float total only while active; timeElapsed reports once the total
 * exceeds 1, and reset or setTime restarts it.
 */
package decider.play;

public class Timer {
	
	float time;
	boolean active;

	public Timer() {
		reset();
		active = true;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void reset() {
		time = 0;
	}

	public void tick(float amount) {
		if(active) time += amount;
	}

	public boolean timeElapsed() {
		if(time > 1) return true;
		return false;
	}
	
	public float getTime() {
		return time;
	}

	public void setTime(float time) {
		this.time = time;
	}
	
}
