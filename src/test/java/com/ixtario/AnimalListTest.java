/*
 * Checks that reading the animal XML fills the static animal list, the score and level labels and
 * the answer sounds and texts for the default settings. The test prepares Settings before reading
 * the XML. The answer sounds depend on the voice setting, which is changed by committing a new
 * value between the calls.
 */
package com.ixtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unit.Animal;
import unit.AnimalList;
import unit.Settings;

public class AnimalListTest extends AppTest {

	@Test
	public void readsTheEnglishAnimalsAnswersAndNames() {
		Context app = RuntimeEnvironment.getApplication();
		Settings.Prepare(app);
		AnimalList.ReadXml(app);

		ArrayList<Animal> all = AnimalList.getAnimals(false);
		// 14 animals are read. The true flag gives one fewer, and the last animal, id 32, is the
		// one asserted not free.
		assertEquals(14, all.size());
		assertEquals(13, AnimalList.getAnimals(true).size());
		Animal locked = all.get(all.size() - 1);
		assertEquals(32, locked.getId());
		assertFalse(locked.getIsFree());

		Animal dog = all.get(0);
		assertEquals("Dog", dog.getName());
		assertEquals("animalIcons/dog.png", dog.getIcon());
		assertEquals(3, dog.getCountPhotos());
		assertEquals("animalSounds/dog_growl.wav", dog.getSound(1));
		// Only animals 11 and 12 are checked for conflicts: two between them, and the first
		// conflict of animal 11 is 13.
		assertEquals(2, all.get(11).getConflictsCount() + all.get(12).getConflictsCount());
		assertEquals(13, all.get(11).getConflict(0));
		assertEquals("Score", AnimalList.getScoreString());
		assertEquals("Level", AnimalList.getLevelString());

		assertEquals("Bob", Settings.voice());
		assertEquals(Arrays.asList("good1.wav", "good2.wav"), AnimalList.getGoodAnswerSound());
		assertTrue(AnimalList.getGoodAnswerText().contains("Well done!"));
		// The voice is switched by writing the setting. The getters read it on each call, so the
		// next calls answer for Anne, and then Nicole gives no finish sound.
		Settings.commit("voice", "Anne");
		assertEquals(Arrays.asList("wrong1.wav", "wrong2.wav"), AnimalList.getWrongAnswerSound());
		assertTrue(AnimalList.getWrongAnswerText().contains("Try again!"));
		assertTrue(AnimalList.getFinishGameSound().endsWith(".wav"));
		Settings.commit("voice", "Nicole");
		assertEquals(null, AnimalList.getFinishGameSound());
	}
}
