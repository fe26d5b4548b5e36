/*
 * Checks the ways to get the full version: the menu's buy button, the settings item and the buy
 * screen. Each runs against the fake Play Store billing service that AppTest binds, which reports
 * the product as owned only after setOwned. A purchase shows in the AppFullVersion preferences, as
 * the FULL_VERSION flag plus a HASH_CONTROL string, and in the menu started again. isFullMenu
 * tells the two menu layouts apart.
 */
package com.ixtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unit.AnimalList;
import unit.Settings;

public class FullVersionTest extends AppTest {

	/**
	 * The product id the tests mark as owned in the fake store.
	 */
	static final String FULL = "itss.animalriddles.full";

	static SharedPreferences purchase() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AppFullVersion", Context.MODE_PRIVATE);
	}

	/** The menu, once the Play Store's billing service has answered its bind. */
	static IxtaRioActivity openMenu() {
		IxtaRioActivity menu = Robolectric.buildActivity(IxtaRioActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	static boolean isFullMenu(IxtaRioActivity menu) {
		// All three must hold. The free menu has an ad view and no left spacer, as LaunchTest
		// checks.
		return menu.findViewById(R.id.leftSpace) != null && menu.findViewById(R.id.main_menu_ad_view) == null
				&& menu.findViewById(R.id.buyFullVersion).getVisibility() != View.VISIBLE;
	}

	@Test
	public void unpaidTheMenuStaysFree() {
		IxtaRioActivity menu = openMenu();
		// The toasts are counted first, so the test can show that the unpaid click added none.
		int toasts = ShadowToast.shownToastCount();
		menu.findViewById(R.id.buyFullVersion).performClick();
		// Back opens the exit dialog, whose second button is the full-version offer. With nothing
		// owned, that buys nothing either.
		menu.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		MenuTest.shownDialog().findViewById(R.id.button2).performClick();
		assertFalse(Settings.APP_FULL_VERSION);
		assertFalse(purchase().getBoolean("FULL_VERSION", false));
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void paidTheMenuReopensAsTheFullVersionWithEveryAnimal() {
		IxtaRioActivity menu = openMenu();
		AnimalList.ReadXml(menu);
		// Marked owned before the click, so the click finds the purchase.
		playStore.setOwned(FULL);
		menu.findViewById(R.id.buyFullVersion).performClick();

		assertTrue(purchase().getBoolean("FULL_VERSION", false));
		assertEquals(Settings.APP_FULL_VERSION_HASH, purchase().getString("HASH_CONTROL", ""));
		// After the purchase the animal list is empty. Learn reads it again below, and then the
		// free filter keeps every animal.
		assertTrue(AnimalList.getAnimals(false).isEmpty());
		Intent again = shadowOf(menu).getNextStartedActivity();
		assertEquals(IxtaRioActivity.class.getName(), again.getComponent().getClassName());
		// The intent the purchase started builds the menu again, now in its full layout.
		IxtaRioActivity full = Robolectric.buildActivity(IxtaRioActivity.class, again).setup().get();
		assertTrue(isFullMenu(full));

		Robolectric.buildActivity(LearnActivity.class).setup();
		assertEquals(AnimalList.getAnimals(false).size(), AnimalList.getAnimals(true).size());
	}

	@Test
	public void theSettingsItemBuysOrSaysNothingWasFound() {
		SettingsActivity settings = SettingsTest.openSettings();
		shadowOf(Looper.getMainLooper()).idle();
		// With nothing owned, the click shows the failure toast and disables the item.
		SettingsTest.click(settings, "fullversion");
		assertEquals(settings.getString(R.string.upgrade_full_version_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(settings.findPreference("fullversion").isEnabled());
		assertFalse(Settings.APP_FULL_VERSION);

		// The FullVersionInfo preferences are cleared before reopening, so the second attempt does
		// not start from what the first one stored there.
		settings.getSharedPreferences("FullVersionInfo", 0).edit().clear().commit();
		settings = SettingsTest.openSettings();
		shadowOf(Looper.getMainLooper()).idle();
		playStore.setOwned(FULL);
		SettingsTest.click(settings, "fullversion");
		assertTrue(Settings.APP_FULL_VERSION);
		assertTrue(purchase().getBoolean("FULL_VERSION", false));
		assertEquals(IxtaRioActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewStartIsFullOnlyWhileTheStoredHashMatches() {
		// FULL_VERSION alone is not enough. Without the matching HASH_CONTROL the menu opens free.
		purchase().edit().putBoolean("FULL_VERSION", true).commit();
		assertFalse(isFullMenu(openMenu()));

		purchase().edit().putString("HASH_CONTROL", Settings.APP_FULL_VERSION_HASH).commit();
		assertTrue(isFullMenu(openMenu()));
	}

	@Test
	public void theBuyScreenShowsThePriceBuysAndGoesBack() throws Exception {
		// With this flag set, the buy button opens a separate buy screen instead of buying at
		// once.
		Settings.APP_BUY_FULL_VERSION_SCREEN = true;
		IxtaRioActivity menu = openMenu();
		menu.findViewById(R.id.buyFullVersion).performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		assertEquals(BuyFullVersionActivity.class.getName(), open.getComponent().getClassName());

		BuyFullVersionActivity buy = Robolectric.buildActivity(BuyFullVersionActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String text = ((TextView) buy.findViewById(R.id.buyFullVersionText)).getText().toString();
		// The price comes from the fake store, set up in AppTest as "1,99 $", and replaces the
		// [PRICE] placeholder.
		assertTrue(text, text.contains("for 1,99 $"));
		assertFalse(text.contains("[PRICE]"));

		Thread.sleep(1500);   // the screen takes clicks after a second
		// Nothing is owned yet, so this click starts no activity.
		buy.findViewById(R.id.buyFullVersion).performClick();
		assertNull(shadowOf(buy).getNextStartedActivity());
		playStore.setOwned(FULL);
		buy.findViewById(R.id.buyFullVersion).performClick();
		assertTrue(purchase().getBoolean("FULL_VERSION", false));
		assertEquals(IxtaRioActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

		// A new buy screen. A click on its root view leaves it: the screen starts the next
		// activity and finishes.
		buy = Robolectric.buildActivity(BuyFullVersionActivity.class, open).setup().get();
		Thread.sleep(1500);
		buy.findViewById(R.id.RootFullVersionView).performClick();
		assertNotNull(shadowOf(buy).getNextStartedActivity());
		assertTrue(buy.isFinishing());
	}
}
