package android.util;

/**
 * Stand-in for android.util.FloatMath, which Android removed in API 23 and so the SDK that the app
 * builds and runs on lacks: the one method that PinchableImageView calls.
 */
public final class FloatMath {

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
