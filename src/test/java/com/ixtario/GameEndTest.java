/*
 * Covers the end of a game and the high-score table. The table is kept as one JSON string under
 * UsersScore in the PuzzleUserScore preferences, one entry per rank with USER0 the best, and each
 * entry holds NAME and SCORE as strings. storeTable seeds that table, endGame opens the end screen
 * with the puzzle's extras, and typeName sets a name and waits for the screen's own thread to
 * notice it. The tests check where a score ranks, the minimum name length, the order the table is
 * shown in, and that the name-checking thread stops with the screen.
 */
package com.ixtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unit.AnimalList;
import unit.Settings;

public class GameEndTest extends AppTest {

	static SharedPreferences table() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PuzzleUserScore", Context.MODE_PRIVATE);
	}

	/** The high-score table as the game end stores it: JSON, USER0 first. */
	static void storeTable(int... scores) throws Exception {
		JSONObject users = new JSONObject();
		for (int i = 0; i < scores.length; i++)
			users.put("USER" + i, new JSONObject().put("NAME", "P" + scores[i]).put("SCORE", "" + scores[i]));
		// commit writes at once, before the screen under test reads the table.
		table().edit().putString("UsersScore", users.toString()).commit();
	}

	/** The game end with the extras the puzzle sends, the animal list loaded as the puzzle leaves it. */
	static ActivityController<FinishGameActivity> endGame(int score, boolean lose) {
		Context app = RuntimeEnvironment.getApplication();
		Settings.Prepare(app);
		AnimalList.ReadXml(app);
		Intent end = new Intent(app, FinishGameActivity.class).putExtra("Score", score);
		// Lose is sent only for a lost game. Otherwise the extra is absent.
		if (lose)
			end.putExtra("Lose", true);
		return Robolectric.buildActivity(FinishGameActivity.class, end).setup();
	}

	static void typeName(FinishGameActivity end, String name) throws InterruptedException {
		((EditText) end.findViewById(R.id.UserName)).setText(name);
		Thread.sleep(600);   // the screen checks the name every 200 ms
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTopScoreIsSavedUnderANameOfThreeLettersOrMore() throws Exception {
		// There are seven stored scores. 45 falls between 50 and 40, so it earns a place and the
		// name field shows.
		storeTable(70, 60, 50, 40, 30, 20, 10);
		FinishGameActivity end = endGame(45, false).get();
		assertEquals(View.VISIBLE, end.findViewById(R.id.UserName).getVisibility());
		assertEquals(View.INVISIBLE, end.findViewById(R.id.btnHighScore).getVisibility());

		// A two-letter name is refused, so saving starts nothing.
		typeName(end, "Al");
		end.findViewById(R.id.btnSave).performClick();
		assertNull(shadowOf(end).getNextStartedActivity());

		typeName(end, "Ann");
		end.findViewById(R.id.btnSave).performClick();
		assertEquals(HighScoreActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
		JSONObject users = new JSONObject(table().getString("UsersScore", ""));
		// The table still holds seven entries: 45 goes in at USER3 and the lowest score, 10, drops
		// off.
		assertEquals(7, users.length());
		int[] expected = { 70, 60, 50, 45, 40, 30, 20 };
		for (int i = 0; i < 7; i++)
			assertEquals("" + expected[i], new JSONObject(users.getString("USER" + i)).getString("SCORE"));
		assertEquals("Ann", new JSONObject(users.getString("USER3")).getString("NAME"));
	}

	@Test
	public void aScoreBelowTheTableShowsOnlyTheHighScoreButton() throws Exception {
		storeTable(70, 60, 50, 40, 30, 20, 10);
		// 5 is below the lowest stored score, 10, so no name is asked for and only the high-score
		// button shows.
		ActivityController<FinishGameActivity> game = endGame(5, true);
		FinishGameActivity end = game.get();
		assertEquals(View.INVISIBLE, end.findViewById(R.id.UserName).getVisibility());
		assertEquals(View.INVISIBLE, end.findViewById(R.id.btnSave).getVisibility());
		assertEquals(View.VISIBLE, end.findViewById(R.id.btnHighScore).getVisibility());
		end.findViewById(R.id.btnHighScore).performClick();
		assertEquals(HighScoreActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());

		// The field is private, so it is read by reflection to let the test wait on the thread.
		Field save = FinishGameActivity.class.getDeclaredField("saveThread");   // it checks the name field
		save.setAccessible(true);
		Thread nameCheck = (Thread) save.get(end);
		// Taking the screen through pause, stop and destroy must end the thread within the two
		// seconds given to join.
		game.pause().stop().destroy();
		nameCheck.join(2000);
		assertFalse(nameCheck.isAlive());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theHighScoresShowTheTableInOrderAndGoBackToTheMenu() throws Exception {
		// The scores are stored out of order. The screen sorts them into 90, 50, 20 for the first
		// three rows and leaves the fourth row empty.
		storeTable(20, 90, 50);
		HighScoreActivity scores = Robolectric.buildActivity(HighScoreActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		int[] names = { R.id.name_1, R.id.name_2, R.id.name_3 };
		int[] points = { R.id.score_1, R.id.score_2, R.id.score_3 };
		String[] expected = { "90", "50", "20" };
		for (int i = 0; i < 3; i++) {
			assertEquals("P" + expected[i], ((TextView) scores.findViewById(names[i])).getText().toString());
			assertEquals(expected[i], ((TextView) scores.findViewById(points[i])).getText().toString());
		}
		assertEquals("", ((TextView) scores.findViewById(R.id.name_4)).getText().toString());
		// getDimension and getTextSize both give pixels, so the xhdpi font size compares directly.
		float size = scores.getResources().getDimension(R.dimen.highscore_font_size);
		assertEquals(size, ((TextView) scores.findViewById(R.id.name_1)).getTextSize(), 0.01f);

		// Back finishes the table and returns to the menu.
		scores.onBackPressed();
		assertTrue(scores.isFinishing());
		assertEquals(IxtaRioActivity.class.getName(), shadowOf(scores).getNextStartedActivity().getComponent().getClassName());
	}
}
