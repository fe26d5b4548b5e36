package com.ixtario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import unit.AnimalList;
import unit.BackgroundMusic;
import unit.Settings;

/**
 * What every test of the app shares: the device's media player, and the app's statics as a new start leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void newStart() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		BackgroundMusic.BackgroundMusicStopWithOutCheck(null);
		BackgroundMusic.unblock();
		Settings.preferences = null;
		Settings.APP_FULL_VERSION = false;
		Settings.APP_SHOW_SHOP = true;
		Settings.AD_MOB_DISABLED = false;
		Settings.APP_BUY_FULL_VERSION_SCREEN = false;
		Settings.ActiveActivities.clear();
		AnimalList.setAnimals(new ArrayList<>());
	}

	/** The next activity that the given one started, waiting up to the given time for the app's own threads. */
	static Intent nextStarted(Activity from, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(from).getNextStartedActivity();
			if (next == null)
				Thread.sleep(50);
		} while (next == null && System.currentTimeMillis() < end);
		return next;
	}
}
