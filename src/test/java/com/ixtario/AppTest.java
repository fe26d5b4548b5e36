package com.ixtario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.android.vending.billing.PlayStoreBillingService;

import unit.AnimalList;
import unit.BackgroundMusic;
import unit.Settings;

/**
 * What every test of the app shares: the device's media player, and the app's statics as a new start leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** How long every sound plays: longer than a test waits, so the app's repeat loops wait too. */
	static final int SOUND_MS = 600000;

	/** The device's Play Store billing service, bound as the device binds it. */
	PlayStoreBillingService playStore;

	@Before
	public void newStart() {
		// The billing service quotes this price. The buy screen test looks for it in the shown
		// text.
		playStore = new PlayStoreBillingService("1,99 $");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Robolectric hands playStore to the app's own bind of this intent.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), playStore);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
		// every packed file has its own offset: one key a file, so a test can tell which sound a player got
		DataSource.setFileDescriptorTransform((fd, offset) -> "resources.ap_@" + offset);
		BackgroundMusic.BackgroundMusicStopWithOutCheck(RuntimeEnvironment.getApplication());
		BackgroundMusic.unblock();
		Settings.preferences = null;
		Settings.APP_FULL_VERSION = false;
		Settings.APP_SHOW_SHOP = true;
		Settings.AD_MOB_DISABLED = false;
		Settings.APP_BUY_FULL_VERSION_SCREEN = false;
		Settings.ActiveActivities.clear();
		// The list starts empty, so a test that needs animals reads them first.
		AnimalList.setAnimals(new ArrayList<>());
		PuzzleActivity.NextLevelDialogFlag = false;
	}

	/** Runs the slide animations to their end, as the screen's drawing would. */
	static void finishAnimations(ViewGroup slides) throws InterruptedException {
		long now = AnimationUtils.currentAnimationTimeMillis();
		for (int i = 0; i < slides.getChildCount(); i++) {
			Animation animation = slides.getChildAt(i).getAnimation();
			if (animation != null) {
				// The first call starts the animation at now. The second comes a second later,
				// past any slide's end, and finishes it.
				animation.getTransformation(now, new Transformation());
				animation.getTransformation(now + 1000, new Transformation());
			}
		}
		// The sleep lets the app's real-clock delays pass. Idling then runs what the end posted to
		// the main thread.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the view, at a point of the view. */
	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Obtained events come from a pool and go back to it once dispatched.
		e.recycle();
	}

	static void tap(View v) {
		// A tap at (2, 2), with no move between down and up.
		touch(v, MotionEvent.ACTION_DOWN, 2, 2);
		touch(v, MotionEvent.ACTION_UP, 2, 2);
	}

	/** What a media player is given to play the asset of that name. */
	static DataSource asset(String name) throws IOException {
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(name);
		// The offset and length of the asset within the package. With the transform set in
		// newStart, this equals what the app gave the player.
		return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	}

	/** The next activity that the given one started, waiting up to the given time for the app's own threads. */
	static Intent nextStarted(Activity from, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		do {
			// Idling moves the main looper's clock on by 50 ms. The sleep gives the app's own
			// threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(from).getNextStartedActivity();
			if (next == null)
				Thread.sleep(50);
		} while (next == null && System.currentTimeMillis() < end);
		return next;
	}
}
