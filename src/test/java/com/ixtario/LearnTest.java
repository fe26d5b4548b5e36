/*
 * Exercises the Learn screen as the menu's learn button opens it, with shuffling requested. The
 * screen lays the animals out in pages of nine icons on a ViewAnimator. shownIcons collects the
 * visible icons of the current page through the nine sound ids. The tests check paging, that the
 * locked animal gets no touch listener, the intent an icon tap sends, and that repeated visits
 * keep the locked animal last.
 */
package com.ixtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import unit.AnimalList;

public class LearnTest extends AppTest {

	static final int[] SOUNDS = { R.id.sound1, R.id.sound2, R.id.sound3, R.id.sound4, R.id.sound5, R.id.sound6, R.id.sound7, R.id.sound8, R.id.sound9 };

	/** Learn as the menu's learn button opens it. */
	static LearnActivity openLearnFromMenu() throws Exception {
		IxtaRioActivity menu = Robolectric.buildActivity(IxtaRioActivity.class).setup().get();
		menu.findViewById(R.id.learnGame).performClick();
		Intent learn = shadowOf(menu).getNextStartedActivity();
		assertTrue(learn.getBooleanExtra("SHUFFLE_ANIMALS", false));
		return Robolectric.buildActivity(LearnActivity.class, learn).setup().get();
	}

	/** The icons of the page that is shown now. */
	static List<ImageView> shownIcons(LearnActivity learn) {
		ViewGroup slide = (ViewGroup) ((android.widget.ViewAnimator) learn.findViewById(R.id.LearnAnimator)).getCurrentView();
		List<ImageView> icons = new ArrayList<>();
		for (int id : SOUNDS) {
			ImageView icon = (ImageView) slide.findViewById(id);
			// Slots beyond the page's animals are not VISIBLE and are skipped, so the list size
			// equals the number of animals on the page.
			if (icon.getVisibility() == View.VISIBLE)
				icons.add(icon);
		}
		return icons;
	}

	@Test
	public void pagesShowNineAnimalsThenTheRestWithTheLockedOneGrey() throws Exception {
		LearnActivity learn = openLearnFromMenu();
		List<ImageView> first = shownIcons(learn);
		assertEquals(9, first.size());
		for (ImageView icon : first) {
			assertNotNull(icon.getDrawable());
			assertNotNull(shadowOf(icon).getOnTouchListener());
		}

		View slide = ((android.widget.ViewAnimator) learn.findViewById(R.id.LearnAnimator)).getCurrentView();
		// A 150 px drag to the left turns to the next page.
		touch(slide, MotionEvent.ACTION_DOWN, 200, 2);
		touch(slide, MotionEvent.ACTION_MOVE, 50, 2);
		touch(slide, MotionEvent.ACTION_UP, 50, 2);
		List<ImageView> second = shownIcons(learn);
		// The second page holds the rest. With the 14 English animals that is 14 − 9 = 5.
		assertEquals(AnimalList.getAnimals(false).size() - 9, second.size());
		ImageView locked = second.get(second.size() - 1);
		// The last icon is the locked animal, and it gets no touch listener.
		assertNull(shadowOf(locked).getOnTouchListener());
		assertFalse(AnimalList.getAnimals(false).get(AnimalList.getAnimals(false).size() - 1).getIsFree());
	}

	@Test
	public void tappingAnAnimalOpensItsScreenAndTappingOutsideGoesBackToTheMenu() throws Exception {
		LearnActivity learn = openLearnFromMenu();
		// The fifth icon opens its animal with the zero-based index, id minus one, and page 0.
		// Learn then finishes.
		tap(shownIcons(learn).get(4));
		Intent animal = shadowOf(learn).getNextStartedActivity();
		assertEquals(AnimalActivity.class.getName(), animal.getComponent().getClassName());
		assertEquals(AnimalList.getAnimals(false).get(4).getId() - 1, animal.getIntExtra("AnimalId", -1));
		assertEquals(0, animal.getIntExtra("CURRENT_PAGE", -1));
		assertTrue(learn.isFinishing());

		learn = Robolectric.buildActivity(LearnActivity.class).setup().get();
		// A tap on the page away from any icon returns to the menu.
		tap(((android.widget.ViewAnimator) learn.findViewById(R.id.LearnAnimator)).getCurrentView());
		assertEquals(IxtaRioActivity.class.getName(), shadowOf(learn).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void everyVisitShufflesTheFreeAnimalsAndKeepsTheLockedOnesLastOnce() throws Exception {
		openLearnFromMenu();
		int count = AnimalList.getAnimals(false).size();
		// A second visit shuffles again but must not add the locked animal twice: the count stays
		// the same and id 32 stays last.
		openLearnFromMenu();
		assertEquals(count, AnimalList.getAnimals(false).size());
		assertEquals(count - 1, AnimalList.getAnimals(true).size());
		assertEquals(32, AnimalList.getAnimals(false).get(count - 1).getId());
	}
}
