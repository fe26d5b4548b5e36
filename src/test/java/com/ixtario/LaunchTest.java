/*
 * Launches the app as the launcher would. The package's launch intent from the manifest picks the
 * activity, which must be the splash, and the splash must start the main menu by itself after at
 * least two seconds. The menu it starts is then built and checked as the free version: five
 * buttons visible and clickable, an ad view, and no left spacer.
 */
package com.ixtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: the Application from the manifest, then the MAIN / LAUNCHER activity.
 */
public class LaunchTest extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherShowsTheSplashThenTheMainMenu() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AnimalRiddles);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class comes from the manifest rather than the code, so changing the launch
		// activity in the manifest changes what this test opens.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		long start = System.currentTimeMillis();
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals(SplashActivity.class, splash.getClass());
		assertNotNull(((ImageView) splash.findViewById(R.id.border)).getDrawable());
		// Right after setup nothing has been started. peek leaves the queue untouched for
		// nextStarted below.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		// nextStarted idles the main looper and polls for up to ten seconds, because the splash
		// starts the menu only after a delay.
		Intent menuIntent = nextStarted(splash, 10000);
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(IxtaRioActivity.class.getName(), menuIntent.getComponent().getClassName());

		IxtaRioActivity menu = Robolectric.buildActivity(IxtaRioActivity.class, menuIntent).setup().get();
		for (int id : new int[] { R.id.puzzleGame, R.id.learnGame, R.id.highScore, R.id.applicationSettings, R.id.buyFullVersion }) {
			ImageView button = (ImageView) menu.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertTrue(button.hasOnClickListeners());
		}
		assertNotNull(menu.findViewById(R.id.main_menu_ad_view));
		assertNull(menu.findViewById(R.id.leftSpace));
	}
}
