package cydavex;

/**
 * Holds scale and distribution data shared by the sound events.
 */
public abstract class MusicData {

	/**
	 * Every table starts empty, so any index into them throws until filled.
	 */
	static int[] pentatonic = new int[0];

	static int[] major = new int[0];

	static int[] dorian = new int[0];

	static int[] greek = new int[0];

	static float[] poisson = new float[0];

	static int[] hump = new int[0];

	static int[] dropOff = new int[0];

	static int[] asymptoteDown = new int[0];
}
