/*
 * Loads a per-language XML asset into static state: a list of Animal objects plus, for each voice,
 * answer texts, answer sound names and game-event sounds. ReadXml must run first. It stores the
 * Context, clears earlier results, sizes the per-voice answer lists from the voiceOptions array,
 * then calls parseXml. parseXml walks the pull-parser events, using local variables to remember
 * the current tag, voice, answer block and photo offsets. The getters then pick the list that
 * matches Settings.voice(), and each event-sound getter returns one random entry. shuffle puts the
 * free animals first in random order, followed by the rest.
 */
package unit;

import android.content.Context;
import android.util.Log;

import com.ixtario.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AnimalList {
	/**
	 * Set by ReadXml and used by parseXml and getStringByName for assets and string resources, so
	 * it is null until ReadXml has run.
	 */
	private static Context context;
	/**
	 * Parsed animals in file order. getAnimals(false) returns this same list object, and
	 * setAnimals replaces it outright.
	 */
	private static ArrayList<Animal> Animals = new ArrayList<Animal>();
	
	/**
	 * One inner list per entry of voices, at the same index, filled from the first attribute of
	 * answer tags inside goodanswers or wronganswers.
	 */
	private static List<List<String>> goodAnswers;
	private static List<List<String>> wrongAnswers;
	/**
	 * Text of the last level and score elements read; null until parsed.
	 */
	private static String levelString;
	private static String scoreString; 
	
	private static ArrayList<String> goodAnswerSoundMan = new ArrayList<String>();
	/**
	 * Answer texts resolved through string resources; the Man, Child and Women suffixes hold
	 * entries for the voice names Bob, Nicole and Anne respectively.
	 */
	private static ArrayList<String> goodAnswerTextMan = new ArrayList<String>();
	private static ArrayList<String> goodAnswerSoundChild = new ArrayList<String>();
	private static ArrayList<String> goodAnswerTextChild = new ArrayList<String>();
	private static ArrayList<String> goodAnswerSoundWomen = new ArrayList<String>();
	private static ArrayList<String> goodAnswerTextWomen = new ArrayList<String>();
	
	private static ArrayList<String> wrongAnswerSoundMan = new ArrayList<String>();
	private static ArrayList<String> wrongAnswerTextMan = new ArrayList<String>();
	private static ArrayList<String> wrongAnswerSoundChild = new ArrayList<String>();
	private static ArrayList<String> wrongAnswerTextChild = new ArrayList<String>();
	private static ArrayList<String> wrongAnswerSoundWomen = new ArrayList<String>();
	private static ArrayList<String> wrongAnswerTextWomen = new ArrayList<String>();
	
	/**
	 * Event sounds taken from sound2 text inside finishgame, gameover, highscore and levelup
	 * blocks, keyed by voice with the same Man/Child/Women to Bob/Nicole/Anne mapping.
	 */
	private static ArrayList<String> finishGameSoundMan = new ArrayList<String>();
	private static ArrayList<String> gameOverSoundMan = new ArrayList<String>();
	private static ArrayList<String> highScoreSoundMan = new ArrayList<String>();
	private static ArrayList<String> levelUpSoundMan = new ArrayList<String>();
	
	
	private static ArrayList<String> finishGameSoundChild = new ArrayList<String>();
	private static ArrayList<String> gameOverSoundChild = new ArrayList<String>();
	private static ArrayList<String> highScoreSoundChild = new ArrayList<String>();
	private static ArrayList<String> levelUpSoundChild = new ArrayList<String>();
	
	private static ArrayList<String> finishGameSoundWomen = new ArrayList<String>();
	private static ArrayList<String> gameOverSoundWomen = new ArrayList<String>();
	private static ArrayList<String> highScoreSoundWomen = new ArrayList<String>();
	private static ArrayList<String> levelUpSoundWomen = new ArrayList<String>();
	
	/**
	 * Loaded from R.array.voiceOptions; index i here pairs with goodAnswers.get(i) and
	 * wrongAnswers.get(i).
	 */
	public static String [] voices;
	
	public static void ReadXml(Context c) {
		// Must be set before parseXml, which reads the asset and resolves string names through it.
		context = c;
		
		Animals.clear();
		// Clearing lets ReadXml be called again, for example after a language change, without
		// appending duplicate entries.
		for(ArrayList<String> l : Arrays.asList(goodAnswerTextMan, goodAnswerTextChild, goodAnswerTextWomen, wrongAnswerTextMan, wrongAnswerTextChild, wrongAnswerTextWomen,
				finishGameSoundMan, gameOverSoundMan, highScoreSoundMan, levelUpSoundMan, finishGameSoundChild, gameOverSoundChild, highScoreSoundChild, levelUpSoundChild,
				finishGameSoundWomen, gameOverSoundWomen, highScoreSoundWomen, levelUpSoundWomen)) { l.clear(); }
		
		voices = context.getResources().getStringArray(R.array.voiceOptions);
		
		goodAnswers = new ArrayList<List<String>>();
		wrongAnswers = new ArrayList<List<String>>();
		// One empty list per voice so the indexes found during parsing always exist.
		for(int i = 0; i < voices.length; i++) {
			goodAnswers.add(new ArrayList<String>());
			wrongAnswers.add(new ArrayList<String>());
		}
		
		
		// Any parse failure, such as a bad number in an attribute, is printed and swallowed, so
		// entries added before the failure stay in place.
		try {
			parseXml();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.d("AnimalList", "Animals.size= "+Animals.size());
	}

    public static void parseXml() throws Exception
    {
    	// The asset path depends on the language, for example xml/en.xml when Settings.language()
    	// returns en.
    	String s = AssetsClass.getStringFromAssetFile("xml/" + Settings.language() + ".xml", context.getAssets());
    	Log.d("XML", Settings.language());
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        StringReader sr = new StringReader(s);
        xpp.setInput( sr );
        // Skips the START_DOCUMENT event; the loop below also steps past it if it is still
        // current.
        xpp.next();
        

        int eventType = xpp.getEventType();
        // A TEXT event applies to whatever TagName the preceding START_TAG left set. Each handled
        // tag resets TagName to an empty string so the whitespace text between later tags matches
        // nothing.
        Animal tmpAnimal = null;
        String TagName = null;
        String VoiceName = null;
        String VoiceType = null;
        // Next free photo and afile slot in the current animal, reset at each animal start tag.
        int Photos=0;
        int Sounds=0;
        int SoundIndex=-1;
        // Translation mode per photo: 1 when no offset is given. A y attribute sets 2, and an x
        // attribute raises 2 to 3 or otherwise sets 2. The order of attributes therefore matters:
        // y then x gives 3, while x then y ends at 2.
        int mLandTranslation = 1;
        int mLandMTranslation = 1;
		float fLandTranslationX = 0;
		float fLandTranslationY = 0;
		float fLandMTranslationX = 0;
		float fLandMTranslationY = 0;
		
		int mPortTranslation = 1;
        int mPortMTranslation = 1;
		float fPortTranslationX = 0;
		float fPortTranslationY = 0;
		float fPortMTranslationX = 0;
		float fPortMTranslationY = 0;
		
		// Set from the attribute values of a voice tag and cleared at its end tag; they choose
		// which add*Voice method receives item text.
		boolean BobVoice = false;
		boolean KatieVoice = false;
		boolean AnneVoice = false;
		
		// 0 outside any answer block, 1 inside goodanswers, 2 inside wronganswers.
		short answerType = 0;
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
        	if(eventType == XmlPullParser.START_DOCUMENT)
        	{
        		eventType = xpp.next();
        		continue;
        	}
            else if(eventType == XmlPullParser.START_TAG)
            {
            	TagName = xpp.getName();
				// Starts a fresh scratch animal. TagName is cleared so none of the checks below
				// match this tag.
				if(TagName.equals("animal")) {
					tmpAnimal = new Animal();
					TagName = "";
					Photos=0;
					Sounds=0;
				}
				// The first attribute names the voice, which is kept until the matching end tag
				// resets it.
				if(TagName.equals("goodanswers")) {
					if(xpp.getAttributeCount() > 0) {
						VoiceName = xpp.getAttributeValue(0);
					}
					answerType = 1;
					TagName = "";
				}
				if(TagName.equals("wronganswers")) {
					if(xpp.getAttributeCount() > 0) {
						VoiceName = xpp.getAttributeValue(0);
					}
					answerType = 2;
					TagName = "";
				}
				// The first attribute is added to the voices-indexed list whose name equals
				// VoiceName. For example, with voices {Bob, Nicole, Anne} and VoiceName Nicole, it
				// goes to goodAnswers.get(1). A name not in voices is dropped. TagName stays
				// answer, so the element's text is also handled below.
				if(TagName.equals("answer") && xpp.getAttributeCount() > 0) {
					if(answerType == 1) {
						for(int i = 0; i < voices.length; i++) {
							if(VoiceName.equals(voices[i])) {
								goodAnswers.get(i).add(xpp.getAttributeValue(0));
							}
						}
					} else if(answerType == 2) {
						for(int i = 0; i < voices.length; i++) {
							if(VoiceName.equals(voices[i])) {
								wrongAnswers.get(i).add(xpp.getAttributeValue(0));
							}
						}
					}
				}
				
				// Remembers the voice and event kind that the sound2 text inside this block is
				// filed under.
				if(TagName.equals("finishgame") || TagName.equals("gameover") || TagName.equals("highscore") || TagName.equals("levelup")) {
					if(xpp.getAttributeCount() > 0) {
						VoiceName = xpp.getAttributeValue(0);
					}
					VoiceType = TagName;
					TagName = "";
				}
					
				// Offsets are reset for every photo so values from the previous photo don't carry
				// over. SoundIndex stays -1 unless an afile attribute is present.
				if(TagName.equals("photo")) {
					int count = xpp.getAttributeCount();
					SoundIndex=-1;
					mLandTranslation = 1;
					mLandMTranslation = 1;
					fLandTranslationX = 0;
					fLandTranslationY = 0;
					fLandMTranslationX = 0;
					fLandMTranslationY = 0;
					
					mPortTranslation = 1;
					mPortMTranslation = 1;
					fPortTranslationX = 0;
					fPortTranslationY = 0;
					fPortMTranslationX = 0;
					fPortMTranslationY = 0;
					for(int i=0;i<count;++i)
					{
						String n = xpp.getAttributeName(i);
						// parseInt and parseFloat throw NumberFormatException on bad text, which
						// ends parsing through the catch in ReadXml.
						if(n.equals("afile")) { SoundIndex = Integer.parseInt(xpp.getAttributeValue(i)); }
						
						if(n.equals("landtransy")) {
							mLandTranslation =2; 
							fLandTranslationY = Float.parseFloat(xpp.getAttributeValue(i));
						} else if(n.equals("landtransx")) {
							if(mLandTranslation == 2) { mLandTranslation = 3; }
							else { mLandTranslation = 2; }
							fLandTranslationX = Float.parseFloat(xpp.getAttributeValue(i));
						} else if(n.equals("mlandtransy")) {
							mLandMTranslation =2; 
							fLandMTranslationY = Float.parseFloat(xpp.getAttributeValue(i));
						} else if(n.equals("mlandtransx")) {
							if(mLandMTranslation == 2) { mLandMTranslation = 3; }
							else { mLandMTranslation = 2; }
							fLandMTranslationX = Float.parseFloat(xpp.getAttributeValue(i));
						}
						
						if(n.equals("porttransy")) {
							mPortTranslation =2; 
							fPortTranslationY = Float.parseFloat(xpp.getAttributeValue(i));
						} else if(n.equals("porttransx")) {
							if(mPortTranslation == 2) { mPortTranslation = 3; }
							else { mPortTranslation = 2; }
							fPortTranslationX = Float.parseFloat(xpp.getAttributeValue(i));
						} else if(n.equals("mporttransy")) {
							mPortMTranslation =2; 
							fPortMTranslationY = Float.parseFloat(xpp.getAttributeValue(i));
						} else if(n.equals("mporttransx")) {
							if(mPortMTranslation == 2) { mPortMTranslation = 3; }
							else { mPortMTranslation = 2; }
							fPortMTranslationX = Float.parseFloat(xpp.getAttributeValue(i));
						}
					}
				}
				// Any attribute whose value is one of the three voice names sets that voice's
				// flag. TagName stays voice.
				if(TagName.equals("voice")) {
					int count = xpp.getAttributeCount();
					for(int i=0;i<count;++i)
					{
						String v = xpp.getAttributeValue(i);
						if(v.equals("Bob")) { BobVoice = true; }
						else if(v.equals("Nicole")) { KatieVoice = true; }
						else if(v.equals("Anne")) { AnneVoice = true; }
					}
				}
            }
            else if(eventType == XmlPullParser.TEXT)
            {
            	String TagText = xpp.getText();
				if(TagName.equals("id")) {
					tmpAnimal.setId(Integer.parseInt(TagText));
					TagName = "";
				}
				// Game event sounds (finish game, game over, high score, level up) per voice
				if(TagName.equals("sound2")) {
					if(VoiceType.equals("finishgame")) {
						if(VoiceName.equals("Bob")) {
							finishGameSoundMan.add(TagText);
						} else if(VoiceName.equals("Nicole")) {
							finishGameSoundChild.add(TagText);
						} else if(VoiceName.equals("Anne")) {
							Log.d("ANNE", TagText);
							finishGameSoundWomen.add(TagText);
						}
					} else if(VoiceType.equals("gameover")) {
						if(VoiceName.equals("Bob")) {
							gameOverSoundMan.add(TagText);
						} else if(VoiceName.equals("Nicole")) {
							gameOverSoundChild.add(TagText);
						} else if(VoiceName.equals("Anne")) {
							gameOverSoundWomen.add(TagText);
						}
					} else if(VoiceType.equals("highscore")) {
						if(VoiceName.equals("Bob")) {
							highScoreSoundMan.add(TagText);
						} else if(VoiceName.equals("Nicole")) {
							highScoreSoundChild.add(TagText);
						} else if(VoiceName.equals("Anne")) {
							highScoreSoundWomen.add(TagText);
						}
					} else if(VoiceType.equals("levelup")) {
						if(VoiceName.equals("Bob")) {
							levelUpSoundMan.add(TagText);
						} else if(VoiceName.equals("Nicole")) {
							levelUpSoundChild.add(TagText);
						} else if(VoiceName.equals("Anne")) {
							levelUpSoundWomen.add(TagText);
						}
					}
					
					TagName = "";
				}
				
				// Only the first matching branch of this chain runs for each text event.
				if(TagName.equals("name")) {
					tmpAnimal.setName(getStringByName(TagText));
					TagName = "";
				}
				else if(TagName.equals("sound")) {
					tmpAnimal.setFile(TagText);
					TagName = "";
				}
				else if(TagName.equals("icon")) {
					tmpAnimal.setIcon(TagText);
					TagName = "";
				}
				else if(TagName.equals("photo")) {
					// The text is the photo file. All four offset sets are stored at the same
					// slot, then the slot advances, so the second photo of an animal lands in slot
					// 1.
					tmpAnimal.setPhoto(Photos,TagText,SoundIndex);
					tmpAnimal.setLandTranslation(Photos,mLandTranslation, fLandTranslationX,fLandTranslationY);
					tmpAnimal.setLandMTranslation(Photos,mLandMTranslation, fLandMTranslationX,fLandMTranslationY);
					
					tmpAnimal.setPortTranslation(Photos,mPortTranslation, fPortTranslationX,fPortTranslationY);
					tmpAnimal.setPortMTranslation(Photos,mPortMTranslation, fPortMTranslationX,fPortMTranslationY);
					Photos++;
					TagName = "";
				}
				else if(TagName.equals("afile")) {
					// afile elements fill sound slots in order, independent of the photo slots.
					tmpAnimal.setSound(Sounds,TagText);
					Sounds++;
					TagName = "";
				}
				else if(TagName.equals("version")) {
					Log.d("ANIMAL VERSION", "version = "+TagText+" id = "+tmpAnimal.getId());
					tmpAnimal.setVersionAdded(Integer.parseInt(TagText));
					TagName = "";
				}
				else if(TagName.equals("conflictwith")) {
					if(!TagText.equals("")) {
						String[] tConflict = TagText.split(",");
						int size = tConflict.length;
						if(size>0) {
							for(int i =0; i<size; ++i) { tmpAnimal.setConflict(Integer.parseInt(tConflict[i])); }
						}
					}
					TagName = "";
				}
				else if(TagName.equals("item") && BobVoice) {
					tmpAnimal.addBobVoice(TagText);
					TagName = "";
				}
				else if(TagName.equals("item") && KatieVoice) {
					tmpAnimal.addKatieVoice(TagText);
					TagName = "";
				}
				else if(TagName.equals("item") && AnneVoice) {
					tmpAnimal.addAnneVoice(TagText);
					TagName = "";
				}
				else if(TagName.equals("score"))
				{
					scoreString = TagText;
					TagName = "";
				}
				else if(TagName.equals("level"))
				{
					levelString = TagText;
					TagName = "";
				}
				else if(TagName.equals("answer"))
				{
					if(answerType == 1) { // Good answers
						if(VoiceName.equals("Bob")) {
							goodAnswerTextMan.add(getStringByName(TagText));
						} else if(VoiceName.equals("Nicole")) {
							goodAnswerTextChild.add(getStringByName(TagText));
						} else if(VoiceName.equals("Anne")) {
							goodAnswerTextWomen.add(getStringByName(TagText));
						}
					} else if(answerType == 2) { // Wrong answers
						if(VoiceName.equals("Bob")) {
							wrongAnswerTextMan.add(getStringByName(TagText));
						} else if(VoiceName.equals("Nicole")) {
							wrongAnswerTextChild.add(getStringByName(TagText));
						} else if(VoiceName.equals("Anne")) {
							wrongAnswerTextWomen.add(getStringByName(TagText));
						}
					}
					TagName = "";
				}
            }
            else if(eventType == XmlPullParser.END_TAG)
            {
            	String TagEndName = xpp.getName();
            	if(TagEndName.equals("animal"))
            	{
            		// An animal is free when the full-version flag is on or its id is in the free
            		// list.
            		boolean isFree = (Settings.APP_FULL_VERSION || checkIsFree(tmpAnimal.getId()))? true : false;
            		// The finished animal is copied into a new Animal, so tmpAnimal can be
            		// replaced at the next animal start.
            		Animal sc = new Animal(tmpAnimal,false,context.getAssets(),isFree);
            		Animals.add(sc);
            		TagName = "";
            	}
            	if(TagEndName.equals("voice")) { BobVoice = false; KatieVoice = false; AnneVoice = false; }
            	
            	// Leaving an answer block resets its state, so later answer tags outside a block
            	// match neither answer type.
            	if(TagEndName.equals("goodanswers") || TagEndName.equals("wronganswers")) {
            		answerType = 0;
            		VoiceName = "";
            		TagName = "";
            	}
            	
            	if(TagEndName.equals("finishgame") || TagEndName.equals("gameover") || TagEndName.equals("highscore") || TagEndName.equals("levelup")) {
            		VoiceName = "";
					VoiceType = "";
					TagName = "";
            	}
            }
            eventType = xpp.next();
        }
    }
	
	/**
	 * Linear scan of Settings.APP_FREE_ANIMALS for the given id.
	 */
	private static boolean checkIsFree(int id) {
		int count = Settings.APP_FREE_ANIMALS.length;
		for(int i=0;i<count;++i)
		{
			if(Settings.APP_FREE_ANIMALS[i] == id) { return true; }
		}
		return false;
	} 
	
	/**
	 * With freeOnly, returns a new list of the free animals in their stored order. Otherwise it
	 * returns the stored list itself, so changes to it change the shared state.
	 */
	public static ArrayList<Animal> getAnimals(boolean freeOnly)
	{
		ArrayList<Animal> a;
		if(freeOnly) {
			a = new ArrayList<Animal>();
			int count = Animals.size();
			for(int i=0; i<count;++i) { 
				if(Animals.get(i).getIsFree()) { a.add(Animals.get(i)); }
			}
		} else { a = Animals; }
		
		return a;
	}
	
	public static void setAnimals(ArrayList<Animal> a) {
		Animals = a;
	}
	
	

	/**
	 * Returns the stored list at the index whose voices entry equals Settings.voice(), or null
	 * when no entry matches.
	 */
	public static List<String> getGoodAnswerSound() {
		String VoiceName = Settings.voice();
		Log.d("VoiceName", VoiceName);
		for(int i = 0; i < voices.length; i++) {
			if(VoiceName.equals(voices[i])) {
				return goodAnswers.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Any voice name other than Nicole or Anne falls back to Bob's list.
	 */
	public static ArrayList<String> getGoodAnswerText() {
		String VoiceName = Settings.voice();
		return VoiceName.equals("Bob")? goodAnswerTextMan : (VoiceName.equals("Nicole")? goodAnswerTextChild : (VoiceName.equals("Anne")? goodAnswerTextWomen : goodAnswerTextMan));
	}
	
	/**
	 * Same lookup as getGoodAnswerSound, against the wrong-answer lists.
	 */
	public static List<String> getWrongAnswerSound() {
		String VoiceName = Settings.voice();
		Log.d("VoiceName", VoiceName);
		for(int i = 0; i < voices.length; i++) {
			if(VoiceName.equals(voices[i])) {
				return wrongAnswers.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Same fallback to Bob's list as getGoodAnswerText.
	 */
	public static ArrayList<String> getWrongAnswerText() {
		String VoiceName = Settings.voice();
		return VoiceName.equals("Bob")? wrongAnswerTextMan : (VoiceName.equals("Nicole")? wrongAnswerTextChild : (VoiceName.equals("Anne")? wrongAnswerTextWomen : wrongAnswerTextMan));
	}
	
	
	/**
	 * Picks a uniform random entry for the current voice. Random.nextInt throws
	 * IllegalArgumentException if that voice's list is empty, and an unknown voice gives null.
	 */
	public static String getGameOverSound() {
		Random r = new Random();
		
		String VoiceName = Settings.voice();
		if(VoiceName.equals("Bob")) {
			int index = r.nextInt(gameOverSoundMan.size());
			return gameOverSoundMan.get(index);
		} else if(VoiceName.equals("Nicole")) {
			int index = r.nextInt(gameOverSoundChild.size());
			return gameOverSoundChild.get(index);
		} else if(VoiceName.equals("Anne")) {
			int index = r.nextInt(gameOverSoundWomen.size());
			return gameOverSoundWomen.get(index);
		}
		
		return null;
	}
	
	/**
	 * The Nicole branch selects nothing, so this returns null for that voice as well as for
	 * unknown voices.
	 */
	public static String getFinishGameSound() {
		Random r = new Random();
		String VoiceName = Settings.voice();
		
		if(VoiceName.equals("Bob")) {
			int index = r.nextInt(finishGameSoundMan.size());
			return finishGameSoundMan.get(index);
		} else if(VoiceName.equals("Nicole")) {
			// No finish game sound is played for this voice
		} else if(VoiceName.equals("Anne")) {
			int index = r.nextInt(finishGameSoundWomen.size());
			return finishGameSoundWomen.get(index);
		}
		return null;
	}
	
	
	/**
	 * Random pick for the current voice; an empty list makes nextInt throw.
	 */
	public static String getHighScoreSound() {
		Random r = new Random();
		String VoiceName = Settings.voice();
		if(VoiceName.equals("Bob")) {
			int index = r.nextInt(highScoreSoundMan.size());
			return highScoreSoundMan.get(index);
		} else if(VoiceName.equals("Nicole")) {
			int index = r.nextInt(highScoreSoundChild.size());
			return highScoreSoundChild.get(index);
		} else if(VoiceName.equals("Anne")) {
			int index = r.nextInt(highScoreSoundWomen.size());
			return highScoreSoundWomen.get(index);
		}
		return null;
	}
	
	/**
	 * Random pick for the current voice; an empty list makes nextInt throw, and an unknown voice
	 * gives null.
	 */
	public static String getLevelUpSound() {
		Random r = new Random();
		String VoiceName = Settings.voice();
		
		if(VoiceName.equals("Bob")) {
			int index = r.nextInt(levelUpSoundMan.size());
			return levelUpSoundMan.get(index);
		} else if(VoiceName.equals("Nicole")) {
			int index = r.nextInt(levelUpSoundChild.size());
			return levelUpSoundChild.get(index);
		} else if(VoiceName.equals("Anne")) {
			int index = r.nextInt(levelUpSoundWomen.size());
			return levelUpSoundWomen.get(index);
		}
		
		return null;
	}
	
	
	public static String getScoreString() {
		return scoreString;
	}
	
	public static String getLevelString() {
		return levelString;
	}
	
	/**
	 * Shuffles the animals at random
	 * 
	 */
	public static void shuffle() {
		long seed = System.nanoTime();
		// getAnimals(true) builds a new list, so shuffling it leaves the stored list untouched
		// until setAnimals.
		ArrayList<Animal> tmp = AnimalList.getAnimals(true); 
		Collections.shuffle(tmp, new Random(seed));
		
		int count = AnimalList.getAnimals(false).size();
		// Non-free animals are appended unshuffled in their stored order. For example, free
		// animals A and B with non-free C can give B, A, C, but C always stays last.
		for(int i=0; i<count; ++i) {
			if(!AnimalList.getAnimals(false).get(i).getIsFree()) {
				tmp.add(AnimalList.getAnimals(false).get(i));
			}
		}
		
		AnimalList.setAnimals(tmp);
	}
	
	/**
	 * Looks up a string resource by its name. getIdentifier returns 0 for an unknown name, and
	 * getString(0) then throws Resources.NotFoundException.
	 */
	private static String getStringByName(String aString)
	{
		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier(aString, "string", packageName);
		return context.getString(resId);
	}
	
}
