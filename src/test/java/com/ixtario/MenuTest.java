/*
 * Tests the main menu: that each button starts its screen, the exit dialog shown on back, and the
 * lock on buying. The helpers open a menu, read the class of the next started activity, take the
 * latest dialog while asserting it shows, and read a dialog's text view. That text helper gives
 * null when the view is not visible. The dialog's three buttons are checked by their labels, which
 * change once rate has been tapped.
 */
package com.ixtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unit.Settings;

public class MenuTest extends AppTest {

	static IxtaRioActivity openMenu() {
		return Robolectric.buildActivity(IxtaRioActivity.class).setup().get();
	}

	static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static String text(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? ((android.widget.TextView) view).getText().toString() : null;
	}

	@Test
	public void eachButtonOpensItsScreen() {
		int[] buttons = { R.id.puzzleGame, R.id.learnGame, R.id.highScore, R.id.applicationSettings };
		Class<?>[] screens = { PuzzleActivity.class, LearnActivity.class, HighScoreActivity.class, SettingsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// A new menu for each button, because each click finishes the menu.
			IxtaRioActivity menu = openMenu();
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started(menu));
			assertTrue(menu.isFinishing());
		}
	}

	@Test
	public void backOffersRateFullVersionAndExitThenOnlyExitOnceRated() {
		IxtaRioActivity menu = openMenu();
		// A second menu, to show that leaving finishes every open screen and not only the one
		// where back was pressed.
		IxtaRioActivity other = openMenu();
		menu.onBackPressed();
		Dialog exit = shownDialog();
		assertEquals(menu.getString(R.string.rate), text(exit, R.id.button1));
		assertEquals(menu.getString(R.string.full_version), text(exit, R.id.button2));
		assertEquals(menu.getString(R.string.exit), text(exit, R.id.button3));

		exit.findViewById(R.id.button1).performClick();
		Intent rate = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.ixtario", rate.getData().toString());
		// Tapping rate stores CLICK_RATE in the ExitDialog preferences. From then on, back offers
		// only yes and cancel.
		assertTrue(menu.getSharedPreferences("ExitDialog", 0).getBoolean("CLICK_RATE", false));

		menu.onBackPressed();
		Dialog shortExit = shownDialog();
		assertEquals(menu.getString(R.string.yes), text(shortExit, R.id.button1));
		assertEquals(menu.getString(R.string.cancel), text(shortExit, R.id.button2));
		// The third button is hidden, so text gives null.
		assertEquals(null, text(shortExit, R.id.button3));
		shortExit.findViewById(R.id.button1).performClick();
		assertTrue(menu.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void exitFinishesEveryOpenScreen() {
		IxtaRioActivity menu = openMenu();
		IxtaRioActivity other = openMenu();
		menu.onBackPressed();
		shownDialog().findViewById(R.id.button3).performClick();
		assertTrue(menu.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void theChildLockGuardsBuyingAndLeadsToTheSettings() {
		Settings.Prepare(RuntimeEnvironment.getApplication());
		// With the purchase lock on, buying shows the lock alert, whose second button only closes
		// it.
		Settings.commit("lockpurcharse", true);
		IxtaRioActivity menu = openMenu();
		menu.findViewById(R.id.buyFullVersion).performClick();
		Dialog lock = shownDialog();
		assertEquals(menu.getString(R.string.lockPurcharseAlert), text(lock, R.id.information));
		lock.findViewById(R.id.button2).performClick();
		assertFalse(lock.isShowing());

		menu.onBackPressed();
		// The exit dialog's second button is the full-version offer, which meets the same lock.
		// This time the lock's first button opens the settings and finishes the menu.
		shownDialog().findViewById(R.id.button2).performClick();
		lock = shownDialog();
		assertEquals(menu.getString(R.string.lockPurcharseAlert), text(lock, R.id.information));
		lock.findViewById(R.id.button1).performClick();
		assertEquals(SettingsActivity.class.getName(), started(menu));
		assertTrue(menu.isFinishing());
	}
}
