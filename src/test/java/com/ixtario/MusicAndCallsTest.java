/*
 * Checks how the shared background music follows three things: a menu screen's lifecycle, the
 * stored music setting and phone-state broadcasts. Each test reads the player through
 * SettingsTest.music, which reads a static field by reflection. So a null result means no player
 * exists at all, not a stopped one.
 */
package com.ixtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import unit.Settings;

public class MusicAndCallsTest extends AppTest {

	/**
	 * Sends a phone-state broadcast with the given state, then idles the main looper so the
	 * receivers have run before the caller asserts.
	 */
	static void phone(String state) {
		Intent broadcast = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
		RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aScreenPlaysTheMusicWhileShownAndStopsItWhenPausedAndDestroyed() throws Exception {
		ActivityController<IxtaRioActivity> menu = Robolectric.buildActivity(IxtaRioActivity.class).setup();
		// setup drives create, start and resume, so the music is expected to be playing already.
		assertTrue(SettingsTest.music().isPlaying());
		// The expected data source is built from the same raw resource's descriptor, offset and
		// length, so equality shows the player was given background_music.
		AssetFileDescriptor raw = menu.get().getResources().openRawResourceFd(R.raw.background_music);
		assertEquals(DataSource.toDataSource(raw.getFileDescriptor(), raw.getStartOffset(), raw.getLength()),
				shadowOf(SettingsTest.music()).getDataSource());

		menu.pause();
		// A real one-second wait, not a looper idle, passes before the music is expected to have
		// stopped.
		Thread.sleep(1000);
		assertFalse(SettingsTest.music().isPlaying());
		menu.resume();
		assertTrue(SettingsTest.music().isPlaying());
		menu.pause().stop();
		// the user has left the app: the device no longer lists it in the foreground
		ActivityManager device = (ActivityManager) menu.get().getSystemService(Context.ACTIVITY_SERVICE);
		// An empty process list makes the app no longer appear in the foreground; a null player
		// after destroy then means the static field was cleared.
		shadowOf(device).setProcesses(new ArrayList<>());
		menu.destroy();
		assertNull(SettingsTest.music());
	}

	@Test
	public void withTheMusicOffAScreenPlaysNone() throws Exception {
		// Settings is prepared against the application first, so the commit lands in the store the
		// screen reads.
		Settings.Prepare(RuntimeEnvironment.getApplication());
		Settings.commit("backgroundMusic", false);
		Robolectric.buildActivity(IxtaRioActivity.class).setup();
		// Null, not merely paused: with the setting off, no player is created.
		assertNull(SettingsTest.music());
	}

	@Test
	public void aRingingPhonePausesTheMusicUntilTheCallEnds() throws Exception {
		ActivityController<IxtaRioActivity> menu = Robolectric.buildActivity(IxtaRioActivity.class).setup();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(SettingsTest.music().isPlaying());
		// A pause and resume cycle during a ringing call must not restart the music.
		menu.pause().resume();
		assertFalse(SettingsTest.music().isPlaying());

		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		menu.pause().resume();
		assertFalse(SettingsTest.music().isPlaying());
		// Only the idle state lets the next resume start the music again.
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		menu.pause().resume();
		assertTrue(SettingsTest.music().isPlaying());

		// A second ring shows the call handling works again after a call has ended, and idle alone
		// does not restart playback until resume.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(SettingsTest.music().isPlaying());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		menu.pause().resume();
		assertTrue(SettingsTest.music().isPlaying());
	}
}
