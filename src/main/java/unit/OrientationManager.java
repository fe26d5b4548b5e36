package unit;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Locks the screen orientation (during start-up and animations) and lets the sensor turn it again
 */
public class OrientationManager {

	/**
	 * Keeps the screen in its present orientation
	 */
	public static void orientationChangeDisable(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}
		});
	}

	/**
	 * Lets the sensor turn the screen again, when the application works in sensor mode
	 */
	public static void orientationChangeEnable(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Settings.SCREEN_ORIENTATION_SENSOR)
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		});
	}
}
