package com.ixtario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
		// every packed file has its own offset: one key a file, so a test can tell which sound a player got
		DataSource.setFileDescriptorTransform((fd, offset) -> "resources.ap_@" + offset);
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

	/** What a media player is given to play the asset of that name. */
	static DataSource asset(String name) throws IOException {
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(name);
		return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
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
