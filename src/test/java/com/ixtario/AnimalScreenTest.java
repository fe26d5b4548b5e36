/*
 * Drives the animal screen through Robolectric: it opens the screen with the extras Learn sends,
 * swipes between photos by dispatching touch events, and checks which sound the shared static
 * media player was given. It also checks the zoom dialog and the return to Learn. The helpers
 * build the screen, find the photo inside the ImageSwitcher's current child, and turn a swipe into
 * down, move and up events at one height. Sounds are compared as data sources, which AppTest keys
 * by each asset's offset in the package, so two sounds never compare equal.
 */
package com.ixtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unit.Animal;
import unit.FullPhotoDialog;
import unit.Settings;

public class AnimalScreenTest extends AppTest {

	/** The dog (id 1, three photos) as Learn opens it from its second page. */
	static AnimalActivity openDog() {
		// AnimalId is zero-based, so 0 opens the dog that the Javadoc gives id 1. CURRENT_PAGE 1
		// is the Learn page that back returns to.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AnimalActivity.class)
				.putExtra("AnimalId", 0).putExtra("CURRENT_PAGE", 1);
		return Robolectric.buildActivity(AnimalActivity.class, open).setup().get();
	}

	static View shownPhoto(AnimalActivity screen) {
		// The switcher's current child is a LinearLayout whose first child is the photo that
		// receives the touches.
		return ((LinearLayout) ((ImageSwitcher) screen.findViewById(R.id.bigPhotoAnimator)).getCurrentView()).getChildAt(0);
	}

	static void swipe(View v, float fromX, float toX) {
		// All three events keep y at 40 and change only x, so the gesture is a pure horizontal
		// drag.
		touch(v, MotionEvent.ACTION_DOWN, fromX, 40);
		touch(v, MotionEvent.ACTION_MOVE, toX, 40);
		touch(v, MotionEvent.ACTION_UP, toX, 40);
	}

	@Test
	public void showsTheNameSwipesPhotosWithTheirSoundsZoomsAndGoesBack() throws Exception {
		AnimalActivity screen = openDog();
		View title = ((LinearLayout) screen.findViewById(R.id.AnimalName)).getChildAt(0);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(asset("animalSounds/dog.wav"), shadowOf(Animal.mpPlayer).getDataSource());

		ImageSwitcher photos = (ImageSwitcher) screen.findViewById(R.id.bigPhotoAnimator);
		// A 200 px drag from right to left moves to the second photo, child 1, and plays that
		// photo's sound, dog_growl.
		swipe(shownPhoto(screen), 250, 50);
		assertEquals(1, photos.getDisplayedChild());
		assertEquals(asset("animalSounds/dog_growl.wav"), shadowOf(Animal.mpPlayer).getDataSource());
		// The slide is run to its end before the next swipe, so that swipe reaches the photo now
		// shown.
		finishAnimations(photos);

		// The reverse drag returns to the first photo and plays its sound again.
		swipe(shownPhoto(screen), 50, 250);
		assertEquals(0, photos.getDisplayedChild());
		assertEquals(asset("animalSounds/dog.wav"), shadowOf(Animal.mpPlayer).getDataSource());
		finishAnimations(photos);

		// A tap opens the FullPhotoDialog, and a tap on its zoomed image closes it.
		tap(shownPhoto(screen));
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertTrue(zoom instanceof FullPhotoDialog);
		assertTrue(zoom.isShowing());
		tap(zoom.findViewById(R.id.ZoomImage));
		assertFalse(zoom.isShowing());

		Thread.sleep(1500);
		// Back starts Learn on the page the screen was opened from, with shuffling turned off, so
		// Learn keeps its order.
		screen.onBackPressed();
		Intent learn = shadowOf(screen).getNextStartedActivity();
		assertEquals(LearnActivity.class.getName(), learn.getComponent().getClassName());
		assertEquals(1, learn.getIntExtra("CURRENT_PAGE", -1));
		assertFalse(learn.getBooleanExtra("SHUFFLE_ANIMALS", true));
	}

	@Test
	public void aSwipeOnAnAnimalWithOnePhotoLeavesTheTapToOpenIt() {
		// The animal at index 10 has one photo, so the swipe has nowhere to go. The later tap must
		// still open the zoom.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AnimalActivity.class).putExtra("AnimalId", 10);
		AnimalActivity lion = Robolectric.buildActivity(AnimalActivity.class, open).setup().get();
		swipe(shownPhoto(lion), 250, 50);
		tap(shownPhoto(lion));
		assertTrue(ShadowDialog.getLatestDialog() instanceof FullPhotoDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(qualifiers = "land")
	public void theZoomInLandscapeShiftsThePhotoByItsLandscapeValues() throws Exception {
		AnimalActivity screen = openDog();
		swipe(shownPhoto(screen), 250, 50);   // dog_2: landtransy="10"
		finishAnimations((ImageSwitcher) screen.findViewById(R.id.bigPhotoAnimator));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		tap(shownPhoto(screen));
		shadowOf(Looper.getMainLooper()).idle();
		ImageView zoom = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ZoomImage);
		float[] values = new float[9];
		zoom.getImageMatrix().getValues(values);
		// The expected shift scales the landscape value 10 by the view height over the design
		// height 752. For example, a 376 px view gives 10 × 376 / 752 = 5 px.
		assertTrue(zoom.getHeight() > 0);
		assertEquals(10f * zoom.getHeight() / 752, values[Matrix.MTRANS_Y], 0.01f);   // the landscape design height
	}

	@Test
	public void theNameIsHiddenWhenNamesAreOff() {
		// AppTest clears Settings.preferences before each test, so Prepare runs before the commit.
		Settings.Prepare(RuntimeEnvironment.getApplication());
		Settings.commit("signatures", false);
		AnimalActivity screen = openDog();
		View title = ((LinearLayout) screen.findViewById(R.id.AnimalName)).getChildAt(0);
		assertNotNull(title);
		// INVISIBLE rather than GONE: the name view stays in the layout but is not drawn.
		assertEquals(View.INVISIBLE, title.getVisibility());
	}
}
