// Stand-in for Mth (Minecraft), written from the mod's calls.
package net.minecraft.util;

public final class Mth {
	public static final float RAD_TO_DEG = (float) (180 / Math.PI);

	private Mth() {
	}

	/**
	 * Exact Math.sin, whereas the game's Mth.sin reads a precomputed table, so results can differ
	 * in the last digits.
	 */
	public static float sin(float r) {
		return (float) Math.sin(r);
	}

	public static float cos(float r) {
		return (float) Math.cos(r);
	}

	public static double atan2(double y, double x) {
		return Math.atan2(y, x);
	}

	public static int floor(double v) {
		return (int) Math.floor(v);
	}

	public static int ceil(double v) {
		return (int) Math.ceil(v);
	}

	public static float clamp(float v, float lo, float hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	public static double clamp(double v, double lo, double hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	public static float lerp(float t, float a, float b) {
		return a + t * (b - a);
	}

	/** Degrees wrapped into [-180, 180). */
	public static float wrapDegrees(float d) {
		float w = d % 360f;
		if (w >= 180f) w -= 360f;
		if (w < -180f) w += 360f;
		return w;
	}

	/** Interpolates angles in degrees along the shorter way. */
	public static float rotLerp(float t, float a, float b) {
		return a + t * wrapDegrees(b - a);
	}
}
