/*
 * Plays the puzzle game through its real screens. A click on the menu opens it, and taps on the
 * animal image views give the answers. The main looper is advanced so the game's own delays run.
 * The helpers find the animals by walking the current level's view tree and learn the right one
 * from the private CurrentAnimalIndex field. They wait until the displayed child,
 * NextLevelDialogFlag or finishing shows that an answer was handled. The tests then check lives,
 * toasts, the level-up dialog, the score sent to FinishGameActivity, and the back dialog.
 */
package com.ixtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unit.Animal;
import unit.AnimalList;
import unit.NextLevelDialog;
import unit.Settings;

public class PuzzleTest extends AppTest {

	/** The puzzle as the menu's play button opens it. */
	static PuzzleActivity openPuzzleFromMenu() {
		IxtaRioActivity menu = Robolectric.buildActivity(IxtaRioActivity.class).setup().get();
		// A value is planted in the puzzle's preferences before the click; the emptiness check
		// after it shows that starting from the menu clears them, so each test begins a fresh
		// game.
		menu.getSharedPreferences("PuzzleActivity", 0).edit().putInt("left", 1).commit();
		menu.findViewById(R.id.puzzleGame).performClick();
		// Robolectric does not launch a started activity, so the intent is taken from the shadow
		// and built into a PuzzleActivity here.
		Intent play = shadowOf(menu).getNextStartedActivity();
		assertTrue(menu.getSharedPreferences("PuzzleActivity", 0).getAll().isEmpty());
		return Robolectric.buildActivity(PuzzleActivity.class, play).setup().get();
	}

	static ViewAnimator level(PuzzleActivity puzzle) {
		return (ViewAnimator) puzzle.findViewById(R.id.CurrentLevel);
	}

	/** The animals the puzzle shows now. */
	static List<View> animals(PuzzleActivity puzzle) {
		List<View> found = new ArrayList<>();
		collect((ViewGroup) level(puzzle).getCurrentView(), found);
		return found;
	}

	private static void collect(ViewGroup group, List<View> found) {
		// Recurses into nested groups; only visible ImageViews tagged "Puzzle" count, which leaves
		// hidden images and other views of the layout out.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup)
				collect((ViewGroup) child, found);
			else if (child instanceof ImageView && child.getVisibility() == View.VISIBLE && "Puzzle".equals(child.getTag()))
				found.add(child);
		}
	}

	/** The animal whose sound plays: the child hears it, the test asks the puzzle. */
	static View rightAnimal(PuzzleActivity puzzle) throws Exception {
		Field index = PuzzleActivity.class.getDeclaredField("CurrentAnimalIndex");
		index.setAccessible(true);
		// The field's value is used as a view id inside the current level, which is how the right
		// animal's view is found.
		return level(puzzle).getCurrentView().findViewById(index.getInt(puzzle));
	}

	static View wrongAnimal(PuzzleActivity puzzle) throws Exception {
		View right = rightAnimal(puzzle);
		for (View animal : animals(puzzle))
			if (animal != right)
				return animal;
		// Reached when every shown animal is the right one.
		throw new AssertionError("no wrong animal");
	}

	static void press(View animal) {
		// Down then up at a point two pixels inside the view, so the view sees a full tap.
		touch(animal, MotionEvent.ACTION_DOWN, 2, 2);
		touch(animal, MotionEvent.ACTION_UP, 2, 2);
	}

	static void answerWrong(PuzzleActivity puzzle) throws Exception {
		press(wrongAnimal(puzzle));
		// 2.1 seconds of looper time let the game's reaction to a mistake run out before the next
		// step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	/** A right answer, then the game's own pause until the next puzzle (or the next level's dialog) shows. */
	static void answerRight(PuzzleActivity puzzle) throws Exception {
		int shown = level(puzzle).getDisplayedChild();
		press(rightAnimal(puzzle));
		// Polls with real sleeps and looper idles until the displayed child changes, the level-up
		// flag is set or the activity finishes; the ten-second deadline keeps a stuck game from
		// hanging the test.
		long end = System.currentTimeMillis() + 10000;
		while (level(puzzle).getDisplayedChild() == shown && !PuzzleActivity.NextLevelDialogFlag
				&& !puzzle.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		finishAnimations(level(puzzle));
	}

	@Test
	public void levelOneShowsTwoAnimalsAndTenRightAnswersOpenLevelTwo() throws Exception {
		PuzzleActivity puzzle = openPuzzleFromMenu();
		assertEquals(2, animals(puzzle).size());
		List<DataSource> sounds = new ArrayList<>();   // its own sound or one of its other sounds
		// The loop runs up to getCountSound inclusive, so a count of 2 collects the sounds at
		// indexes 0, 1 and 2.
		for (int i = 0; i <= puzzle.CurrentAnimal.getCountSound(); i++)
			sounds.add(asset(puzzle.CurrentAnimal.getSound(i)));
		// Animal.mpPlayer is static, so its data source names the sound now played for the current
		// animal.
		assertTrue(sounds.contains(shadowOf(Animal.mpPlayer).getDataSource()));

		ViewGroup lives = (ViewGroup) puzzle.findViewById(R.id.Life);
		int toasts = ShadowToast.shownToastCount();
		answerWrong(puzzle);
		// One mistake hides the fifth life (index 4) while the fourth stays, so lives are lost
		// from the end.
		assertEquals(View.INVISIBLE, lives.getChildAt(4).getVisibility());
		assertEquals(View.VISIBLE, lives.getChildAt(3).getVisibility());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		for (int i = 0; i < 10; i++)
			answerRight(puzzle);
		Dialog levelUp = ShadowDialog.getLatestDialog();
		assertTrue(levelUp instanceof NextLevelDialog);
		assertTrue(levelUp.isShowing());
		// Enough looper time for the level-up sound to end, after which the dialog must have
		// closed itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SOUND_MS + 100));   // the level-up voice plays to its end
		finishAnimations(level(puzzle));
		assertFalse(levelUp.isShowing());
		// Level two shows three animals, and the life lost at level one is back.
		assertEquals(3, animals(puzzle).size());
		assertEquals(View.VISIBLE, lives.getChildAt(4).getVisibility());
	}

	@Test
	public void theScoreCountsLevelRunsAndMistakesAndTheLastLifeEndsTheGame() throws Exception {
		Settings.Prepare(RuntimeEnvironment.getApplication());
		Settings.commit("voice", "None");
		PuzzleActivity puzzle = openPuzzleFromMenu();
		answerRight(puzzle);   // 1*10 + 0*5 - 0
		answerRight(puzzle);   // 1*10 + 1*5 - 0
		answerWrong(puzzle);
		answerRight(puzzle);   // 1*10 + 0*5 - 1
		// With one life lost above, three more mistakes leave one, so the game is still going; the
		// next mistake takes the last.
		for (int i = 0; i < 3; i++)
			answerWrong(puzzle);
		assertFalse(puzzle.isFinishing());
		answerWrong(puzzle);

		assertTrue(puzzle.isFinishing());
		Intent end = shadowOf(puzzle).getNextStartedActivity();
		assertEquals(FinishGameActivity.class.getName(), end.getComponent().getClassName());
		// 34 is the sum 10 + 15 + 9 of the three right answers traced above.
		assertEquals(34, end.getIntExtra("Score", -1));
		assertTrue(end.getBooleanExtra("Lose", false));
	}

	@Test
	public void aVoiceWithOneGoodAnswerSaysItAfterEveryRightAnswer() throws Exception {
		PuzzleActivity puzzle = openPuzzleFromMenu();
		List<String> sounds = AnimalList.getGoodAnswerSound();
		// Cuts the shared good-answer list down to its first sound, in place.
		sounds.subList(1, sounds.size()).clear();
		// The timer adds a second sound after 40 seconds; the size check below shows it was
		// cancelled before it fired, so both answers passed with one sound.
		Timer stuck = new Timer();   // a second sound frees a puzzle that waits for a sound other than the last
		stuck.schedule(new TimerTask() {
			@Override
			public void run() {
				sounds.add("good2.wav");
			}
		}, 40000);
		int toasts = ShadowToast.shownToastCount();
		answerRight(puzzle);
		answerRight(puzzle);
		stuck.cancel();
		// One toast per right answer.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(1, sounds.size());
	}

	@Test
	public void backAsksBeforeLeavingAndYesGoesToTheMenu() {
		PuzzleActivity puzzle = openPuzzleFromMenu();
		puzzle.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		// button2 declines: the dialog closes and the puzzle keeps running.
		exit.findViewById(R.id.button2).performClick();
		assertFalse(exit.isShowing());
		assertFalse(puzzle.isFinishing());

		puzzle.onBackPressed();
		// button1 confirms: the puzzle finishes and starts another screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertTrue(puzzle.isFinishing());
		assertNotNull(shadowOf(puzzle).getNextStartedActivity());
	}
}
