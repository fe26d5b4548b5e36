/*
 * Drives the settings screen through its list rows and dialogs, checking what each choice stores
 * and what it starts. A change that needs a fresh screen finishes the current one and starts
 * SettingsActivity again. reopened builds the new screen from that intent, so later taps must go
 * to the returned screen. The music helper is also used by the other test classes.
 */
package com.ixtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import unit.Animal;
import unit.AnimalList;
import unit.BackgroundMusic;
import unit.Settings;

public class SettingsTest extends AppTest {

	static SettingsActivity openSettings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** A tap on the preference's row of the settings list. */
	static void click(SettingsActivity settings, String key) {
		// The row is found by preference key, not by position, so a reordered list does not break
		// the tests; an absent key fails the test.
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (key.equals(((Preference) rows.getItem(i)).getKey())) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/** A tap on an entry of the list that a list preference opens. */
	static void choose(SettingsActivity settings, String key, int entry) {
		click(settings, key);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem selects the entry, which stores the value and runs the preference's change
		// handling.
		shadowOf(list).clickOnItem(entry);
		// The explicit dismiss and looper idle make sure the list is gone before the caller checks
		// whether the screen finished.
		list.dismiss();   // the list closes itself through a post to its window
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the settings reopen themselves as, after a change. */
	static SettingsActivity reopened(SettingsActivity settings) {
		// The screen must already be finishing and must have started SettingsActivity again; the
		// new screen is built from that exact intent so it gets the same extras.
		assertTrue(settings.isFinishing());
		Intent again = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), again.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, again).setup().get();
	}

	static MediaPlayer music() throws Exception {
		Field mp = BackgroundMusic.class.getDeclaredField("mp");
		mp.setAccessible(true);
		// get(null) because the field is static; a null result means no player exists.
		return (MediaPlayer) mp.get(null);
	}

	@Test
	public void musicOffStopsItAndReopensTheScreenAndOnStartsIt() throws Exception {
		SettingsActivity settings = openSettings();
		assertTrue(music().isPlaying());
		// The tap toggles the checkbox from on to off; the music is released and the screen
		// reopens.
		click(settings, "backgroundMusic");
		settings = reopened(settings);
		assertFalse(Settings.backgroundMusic());
		assertNull(music());

		// A second tap on the reopened screen turns the setting back on and starts a new player.
		click(settings, "backgroundMusic");
		reopened(settings);
		assertTrue(Settings.backgroundMusic());
		assertTrue(music().isPlaying());
	}

	@Test
	public void polskiSilencesTheVoiceAndTheNextScreenReadsThePolishAnimals() {
		SettingsActivity settings = openSettings();
		// The animal list is loaded first, so the emptiness check below shows that the language
		// choice clears it.
		AnimalList.ReadXml(settings);
		choose(settings, "language", 1);
		settings = reopened(settings);
		assertEquals("pl", Settings.language());
		// Choosing Polish also sets the voice to None.
		assertEquals("None", Settings.voice());
		assertTrue(AnimalList.getAnimals(false).isEmpty());
		assertEquals("Polski", settings.findPreference("language").getSummary());

		// Building LearnActivity reloads the list, now in Polish, which fills the strings checked
		// below.
		Robolectric.buildActivity(LearnActivity.class).setup();
		assertEquals("Wynik", AnimalList.getScoreString());
		assertEquals("Poziom", AnimalList.getLevelString());
		// The animal with id 1 is looked up; get() fails the test if none has that id.
		Animal dog = AnimalList.getAnimals(false).stream().filter(animal -> animal.getId() == 1).findFirst().get();
		assertEquals("Pies", dog.getName());
		assertEquals(Arrays.asList("Brawo!", "Świetnie!"), AnimalList.getGoodAnswerText());
	}

	@Test
	public void theVoiceListChangesTheVoiceAndItsSummary() {
		SettingsActivity settings = openSettings();
		assertEquals("Bob", settings.findPreference("voice").getSummary());
		// Index 3 of the voice list; the new summary is read from the reopened screen.
		choose(settings, "voice", 3);
		settings = reopened(settings);
		assertEquals("Anne", Settings.voice());
		assertEquals("Anne", settings.findPreference("voice").getSummary());
	}

	@Test
	public void namesAndTheChildLockAreStored() {
		SettingsActivity settings = openSettings();
		click(settings, "signatures");
		click(settings, "lockpurcharse");
		// One tap each takes signatures to false and lockpurcharse to true, which shows their
		// starting values were the opposite.
		assertFalse(Settings.signatures());
		assertTrue(Settings.lockpurcharse());
	}

	@Test
	public void translateSendsTheMailChooser() {
		SettingsActivity settings = openSettings();
		click(settings, "translate");
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(settings.getString(R.string.translatesubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * Clicks the dialog button, idles so its handler runs, and returns the intent it started.
	 */
	static Intent press(AlertDialog dialog, int button, SettingsActivity settings) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void aboutShowsTheVersionAndItsButtonsShareRateAndShowTheDeveloper() {
		SettingsActivity settings = openSettings();
		click(settings, "about");
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 2.0", ((TextView) about.findViewById(R.id.textView3)).getText().toString());
		assertNotNull(about.findViewById(R.id.textView5));

		Intent share = press(about, DialogInterface.BUTTON_POSITIVE, settings);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text ends with the app's package id, so the share points at this app's store
		// page.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.ixtario"));

		assertEquals("market://details?id=com.ixtario", press(about, DialogInterface.BUTTON_NEGATIVE, settings).getDataString());
		// The neutral button opens a store search by publisher.
		assertTrue(press(about, DialogInterface.BUTTON_NEUTRAL, settings).getDataString().startsWith("market://search?q=pub:"));
	}
}
