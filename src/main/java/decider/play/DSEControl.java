/*
 * Maps a Decider's state fractions to sound controls: fractions 0 to 2 set gain, 3 to 10 are
 * returned unchanged, 11 to 14 drive yes/no choices against a level, and 15 gives duration.
 */
package decider.play;

import decider.core.Decider;

public class DSEControl {
	public static float getGain(Decider d){
		// The mean of fractions 0 to 2 is scaled into 0.1 to 1 before the 1.1 power, so a mean of
		// 1 gives gain 0 and a mean of 0 gives about 0.92.
		return 1f - (float)Math.pow(((d.getStateFract(0) + d.getStateFract(1) + d.getStateFract(2))/3f)*0.9f + 0.1f, 1.1f);
	}
	
	public static float getBaseFreq(Decider d){
		return d.getStateFract(3);
	}

	public static float getPos(Decider d){
		return d.getStateFract(4);
	}
	
	public static float getFilterFreq(Decider d){
		return d.getStateFract(5);
	}

	public static float getFilterQ(Decider d){
		return d.getStateFract(6);
	}

	
	public static float getParameterA(Decider d){
		return d.getStateFract(7);
	}

	public static float getParameterB(Decider d){
		return d.getStateFract(8);
	}

	public static float getParameterC(Decider d){
		return d.getStateFract(9);
	}

	public static float getParameterD(Decider d){
		return d.getStateFract(10);
	}	
	
	public static boolean getProbA(Decider d, float level){
		// Strict comparison: a fraction equal to level gives false.
		if(d.getStateFract(11) < level){
			return true;
		}
		return false;
	}

	public static boolean getProbB(Decider d, float level){
		if(d.getStateFract(12) < level){
			return true;
		}
		return false;
	}

	public static boolean getProbC(Decider d, float level){
		if(d.getStateFract(13) < level){
			return true;
		}
		return false;
	}

	public static boolean getProbD(Decider d, float level){
		if(d.getStateFract(14) < level){
			return true;
		}
		return false;
	}
	
	public static float getDuration(Decider d){
		return d.getStateFract(15);
	}
}
