/*
 * Holds one animal's data (name, default sound, alternative sounds, photos, narrator voice lists,
 * conflicts and per-photo layout offsets) and plays its audio through two MediaPlayers shared by
 * every instance. Entries go into fixed 20-slot arrays, either by index or by appending, and the
 * copy constructor shares those arrays with its source animal. Play loads a sound chosen by type.
 * Without repeat it first plays a random narrator clip for the current voice setting and starts
 * the animal sound when that clip ends; with repeat it starts the sound at once and restarts it
 * five seconds after each completion. The static Stop flag, cleared by Play and set by Stop, gates
 * every delayed or chained restart.
 */
package unit;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.Random;

public class Animal {

    private int Id;
    private String Name;
    private String File;
    private String SoundDir;
    private String voiceDir;
    private String Icon;
    /**
     * Inserted between the icon folder and the file name by setIcon; it is empty here, so icons
     * resolve to animalIcons/ plus the name.
     */
    private String IconSize = "";
    private AssetManager am;

    /**
     * Set true when the animal sound or a voice clip starts, and false when a completion listener
     * fires.
     */
    private boolean wait = false;
    private boolean isFree = true;
    /**
     * Static and volatile so that the five-second restart thread and the completion callbacks see
     * a stop requested from another thread; one flag serves all animals.
     */
    public static volatile boolean Stop = true;

    private String PhotoDir = "animalPhotos/";

    /**
     * Up to 20 ints appended by setConflict; ConflictsCount is the next free slot.
     */
    private int Conflicts[] = new int[20];
    private int ConflictsCount = 0;

    private int versionAdded = 0;

    private int currentAnimalPhoto;

    /**
     * Photo file names by slot; PhotosSound at the same index selects the sound played for that
     * photo.
     */
    public String[] Photos = new String[20];
    /**
     * Alternative sound file names; getSound maps sound index n (n of 1 or more) to slot n - 1,
     * and index 0 to the default file.
     */
    public String[] AlternativeSound = new String[20];
    private int CountPhotos = 0;
    private int CountSound = 0;

    /**
     * Last index drawn by getRandomSound, so the next draw differs from it; -1 means no draw yet.
     */
    private int PrevRandom = -1;
    private boolean RepeatEnable = false;

    /**
     * Clip names for each narrator, filled in order by the add methods; PlayVoice picks the list
     * by Settings.voice().
     */
    public String[] BobVoices = new String[20];
    private int CountBobVoices = 0;
    public String[] KatieVoices = new String[20];
    private int CountKatieVoices = 0;
    public String[] AnneVoices = new String[20];
    private int CountAnneVoices = 0;

    /**
     * Both players are static, so every Animal plays through the same two players, and loading one
     * animal's sound resets whatever another was playing.
     */
    private static MediaPlayer voicePlayer = null;
    public static MediaPlayer mpPlayer;
    /**
     * Holds the most recent delayed-restart thread started by the repeat listener.
     */
    public static Thread t;

    private Random Random = new Random();

    /**
     * Per photo, the sound index passed to getSound; a negative value selects the default file.
     */
    private int[] PhotosSound = new int[20];

    /**
     * Landscape offsets per index. mLandTranslation records which axes were set (1 X, 2 Y, 3 both,
     * 0 never set), and the M arrays hold a second set filled by setLandMTranslation.
     */
    private float LandTranslationY[] = new float[20];
    private float LandTranslationX[] = new float[20];
    private float LandMTranslationY[] = new float[20];
    private float LandMTranslationX[] = new float[20];
    private int mLandTranslation[] = new int[20];
    private int mLandMTranslation[] = new int[20];

    /**
     * Portrait counterparts of the landscape arrays, using the same type codes.
     */
    private float PortTranslationY[] = new float[20];
    private float PortTranslationX[] = new float[20];
    private float PortMTranslationY[] = new float[20];
    private float PortMTranslationX[] = new float[20];
    private int mPortTranslation[] = new int[20];
    private int mPortMTranslation[] = new int[20];

    /**
     * Builds an animal from fixed default values with no AssetManager; the shared sound player is
     * created on first construction and reused afterwards.
     */
    public Animal() {
        this.Name = "Lew";
        this.File = "lion.mp3";
        this.SoundDir = "animalSounds/";
        this.voiceDir = "animalVoices/"+Settings.language()+"/"+Settings.voice()+"/";
        this.Icon = "lion.png";
        CountPhotos = 0;
        if (mpPlayer == null) {
            mpPlayer = new MediaPlayer();
        }
    }

    /**
     * Copies scalar fields from tmpAnimal but assigns its array references directly. Later
     * setPhoto, setSound, add voice or setConflict calls on either object therefore write into
     * arrays both see, while the counts are copied and then change separately.
     */
    public Animal (Animal tmpAnimal, boolean RepeatEnable, AssetManager assetManager, boolean isFree){
        this.am = assetManager;
        this.Id = tmpAnimal.getId();
        this.isFree = isFree;
        this.Name = tmpAnimal.getName();
        this.File = tmpAnimal.getFile();
        this.SoundDir = "animalSounds/";
        // Built from the settings at construction time; PlayVoice rebuilds it before each use.
        this.voiceDir = "animalVoices/"+Settings.language()+"/"+Settings.voice()+"/";
        this.Icon = tmpAnimal.getIcon();
        this.Photos = tmpAnimal.Photos;

        this.Conflicts = tmpAnimal.Conflicts;
        this.ConflictsCount = tmpAnimal.ConflictsCount;

        this.CountPhotos = tmpAnimal.getCountPhotos();

        this.CountBobVoices = tmpAnimal.CountBobVoices;
        this.CountKatieVoices = tmpAnimal.CountKatieVoices;
        this.CountAnneVoices = tmpAnimal.CountAnneVoices;

        this.versionAdded = tmpAnimal.versionAdded;

        this.AlternativeSound = tmpAnimal.AlternativeSound;
        this.CountSound = tmpAnimal.getCountSound();
        this.PhotosSound = tmpAnimal.PhotosSound;
        this.BobVoices = tmpAnimal.BobVoices;
        this.KatieVoices = tmpAnimal.KatieVoices;
        this.AnneVoices = tmpAnimal.AnneVoices;
        this.RepeatEnable = RepeatEnable;

        this.LandTranslationY = tmpAnimal.LandTranslationY;
        this.LandTranslationX = tmpAnimal.LandTranslationX;
        this.LandMTranslationY = tmpAnimal.LandMTranslationY;
        this.LandMTranslationX = tmpAnimal.LandMTranslationX;
        this.mLandTranslation = tmpAnimal.mLandTranslation;
        this.mLandMTranslation = tmpAnimal.mLandMTranslation;

        this.PortTranslationY = tmpAnimal.PortTranslationY;
        this.PortTranslationX = tmpAnimal.PortTranslationX;
        this.PortMTranslationY = tmpAnimal.PortMTranslationY;
        this.PortMTranslationX = tmpAnimal.PortMTranslationX;
        this.mPortTranslation = tmpAnimal.mPortTranslation;
        this.mPortMTranslation = tmpAnimal.mPortMTranslation;

        if (mpPlayer == null) {
            mpPlayer = new MediaPlayer();
        }
    }

    /**
     * Loads the clip for soundType into the shared player: 0 is the default file, 1 a random pick
     * from the default plus alternatives, and 2 the sound linked to the photo last passed to
     * getSlidePhoto. It then starts playback, either directly or after a narrator clip.
     */
    public void Play(AssetManager am, int soundType, boolean Repeat) {
        this.RepeatEnable = Repeat;
        // Repeat uses the listener that restarts the sound after five seconds; otherwise
        // completion only clears wait.
        if (RepeatEnable) mpPlayer.setOnCompletionListener(ocl);
        else mpPlayer.setOnCompletionListener(ocl2);

        try {
            // Returns the player to its idle state, which setDataSource requires, and drops
            // whatever was loaded before.
            if (mpPlayer != null) mpPlayer.reset();
            AssetFileDescriptor descriptor = null;

            if (soundType == 1) descriptor = am.openFd(getRandomSound());
            else if (soundType == 0) descriptor = am.openFd(SoundDir + File);
            else if (soundType == 2) {
                String afile = getPhotoSound();
                Log.d("FILE", afile);
                descriptor = am.openFd(afile);
            }
            mpPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mpPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),descriptor.getLength());
            // The player no longer needs the descriptor once setDataSource returns.
            descriptor.close();

            // Synchronous prepare. An IOException or IllegalStateException from any step is logged
            // below, and nothing plays.
            mpPlayer.prepare();
            // Cleared before PlayVoice because PlayVoice and the listeners start playback only
            // while Stop is false.
            Stop = false;
            if (!RepeatEnable) {
                Log.d("TEST","in Play");
                PlayVoice();
            }
            else {
                mpPlayer.start();
                wait = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the shared flag first, so any pending five-second thread or voice completion listener
     * skips its restart. It then stops whichever shared player is currently playing and leaves a
     * paused or idle player as it is.
     */
    public void Stop() throws Exception{
        Stop = true;
        if (mpPlayer != null && mpPlayer.isPlaying()) {
            mpPlayer.stop();
        }
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            voicePlayer.stop();
        }
    }

    /**
     * Appends at CountBobVoices; a 21st call throws ArrayIndexOutOfBoundsException.
     */
    public void addBobVoice(String voiceFile) {
        BobVoices[CountBobVoices] = voiceFile;
        ++CountBobVoices;
    }

    public void addKatieVoice(String voiceFile) {
        KatieVoices[CountKatieVoices] = voiceFile;
        ++CountKatieVoices;
    }

    public void addAnneVoice(String voiceFile) {
        AnneVoices[CountAnneVoices] = voiceFile;
        ++CountAnneVoices;
    }

    public void setId(int id){
        this.Id = id;
    }

    public void setName(String Name){
        this.Name = Name;
    }

    public void setFile(String File){
        this.File = File;
    }

    public void setIcon(String Icon){
        // Example: setIcon("lion.png") stores animalIcons/lion.png while IconSize is empty, and
        // getIcon returns that full path.
        this.Icon = "animalIcons/" + this.IconSize + Icon;
    }

    /**
     * Each call increments CountPhotos even when index was already filled, so the count equals the
     * calls made rather than the distinct slots.
     */
    public void setPhoto(int index, String Photo, int SoundIndex){
        this.Photos[index] = Photo;
        PhotosSound[index] = SoundIndex;
        Log.d("SoundIndex", ""+SoundIndex);
        this.CountPhotos++;
    }

    /**
     * As with photos, the count grows per call, not per distinct index.
     */
    public void setSound(int index, String Sound){
        AlternativeSound[index]=Sound;
        this.CountSound++;
    }

    public int getId(){
        return this.Id;
    }

    public String getName(){
        return this.Name;
    }

    public String getFile(){
        return this.File;
    }

    public String getIcon(){
        return this.Icon;
    }

    public String getPhoto(int index){
        return this.PhotoDir + this.Photos[index];
    }

    public int getCountPhotos(){
        return this.CountPhotos;
    }

    /**
     * Records the index so that a later Play with soundType 2 plays the sound linked to this
     * photo.
     */
    public String getSlidePhoto(int currentAnimalPhoto) {
        this.currentAnimalPhoto = currentAnimalPhoto;
        return getPhoto(currentAnimalPhoto);
    }

    private String getPhotoSound() {
        Log.d("this.PhotosSound[" + currentAnimalPhoto + "]", "" + PhotosSound[currentAnimalPhoto]);
        // A stored value of -1 falls back to getSound(0), the default file; values of 0 or more go
        // straight to getSound.
        return PhotosSound[currentAnimalPhoto] >= 0 ? getSound(PhotosSound[currentAnimalPhoto]) : getSound(0);
    }

    public int getCountSound(){
        return this.CountSound;
    }

    public String getSound(int index){
        // Example: with CountSound 2, index 1 gives animalSounds/ plus AlternativeSound[0]. Index
        // 0, or an animal without alternatives, gives animalSounds/ plus File.
        return CountSound != 0 && index != 0 ? SoundDir + this.AlternativeSound[index - 1] : SoundDir + this.getFile();
    }

    /**
     * Draws from 0 to CountSound inclusive, where 0 is the default file. Without alternatives the
     * range is just 0 and PrevRandom stays unchanged. Otherwise the draw repeats until it differs
     * from the previous one, which ends because the range holds at least two values. Example:
     * CountSound 2 and PrevRandom 1 leave 0 or 2.
     */
    public String getRandomSound(){
        int iRandom;

        if(CountSound == 0){
            iRandom = Random.nextInt(CountSound + 1);
        } else {
            do{
                iRandom = Random.nextInt(CountSound + 1);
            }while(iRandom == PrevRandom);
            PrevRandom = iRandom;
        }
        return getSound(iRandom);
    }

    /**
     * Repeat listener: each completion starts a new thread, stored in t, that clears wait, sleeps
     * five seconds and restarts the shared player unless Stop was set in the meantime.
     */
    private MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            t = new Thread() {
                public void run() {
                    try {
                        setName("Animal sound");
                        wait = false;
                        sleep(5000);
                        if(!Stop) mpPlayer.start();
                        t.interrupt();
                    }catch (InterruptedException | NullPointerException e){
                        // An interrupt during the sleep ends here without a restart, and the
                        // interrupt status is set again.
                        Thread.currentThread().interrupt();
                    }
                }
            };
            t.start();
        }
    };

    /**
     * Used without repeat: completion of the animal sound only clears wait, so the sound plays
     * once.
     */
    MediaPlayer.OnCompletionListener ocl2 = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            wait = false;
        }
    };

    /**
     * Plays a random clip from the list of the narrator named by Settings.voice(); Bob, Nicole and
     * Anne map to the Bob, Katie and Anne lists, and any other name leaves size 0. When there is a
     * clip and Stop is clear, the animal sound starts only after the clip completes; otherwise it
     * starts at once. Clips are read through the AssetManager stored by the constructor.
     */
    private void PlayVoice() {
        int size = 0;

        Log.d("TEST",Settings.voice());
        // Rebuilt here so that a language or voice changed since construction takes effect.
        this.voiceDir = "animalVoices/"+Settings.language()+"/"+Settings.voice()+"/";

        if (Settings.voice().equals("Bob")) {
            size = CountBobVoices;
        }
        else if (Settings.voice().equals("Nicole")) {
            size = CountKatieVoices;
        }
        else if (Settings.voice().equals("Anne")) {
            size = CountAnneVoices;
        }

        if (size > 0 && !Stop) {
            if (voicePlayer == null) {
                voicePlayer = new MediaPlayer();
            }
            else {
                voicePlayer.reset();
            }
            // Removes the listener left from an earlier clip; the new one is attached after this
            // clip starts.
            voicePlayer.setOnCompletionListener(null);

            int index;
            Random r = new Random();
            // With more than one clip, redraws until the index differs from prevVoice, so the same
            // clip never plays twice in a row; with one clip the index is always 0.
            if (size > 1) {
                do {
                    index = r.nextInt(size);
                } while (index == prevVoice);
                prevVoice = index;
            }
            else {
                index = r.nextInt(size);
            }

            String voice = "";

            if (Settings.voice().equals("Bob")) {
                voice = BobVoices[index];
            }
            else if (Settings.voice().equals("Nicole")) {
                voice = KatieVoices[index];
            }
            else if (Settings.voice().equals("Anne")) {
                voice = AnneVoices[index];
            }

            try {
                AssetFileDescriptor descriptor = am.openFd(voiceDir + voice);
                voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                voicePlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();

                voicePlayer.prepare();
                wait = true;
                voicePlayer.start();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // Chains the animal sound after the voice clip, and still skips it if Stop was set
            // while the clip played.
            MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (!Stop) mpPlayer.start();
                }
            };
            voicePlayer.setOnCompletionListener(ocl);

        }
        else {
            // Reached when the narrator's list is empty or Stop is set; the prepared animal sound
            // is started directly.
            mpPlayer.start();
        }
    }

    /**
     * Type 1 stores only X, 2 only Y and 3 both, and the type is recorded in mLandTranslation. Any
     * other type changes nothing, so an index that was never set reads type 0 and offsets 0.
     */
    public void setLandTranslation(int index, int type, float fTranslationX, float fTranslationY){
        if(type==3) {
            mLandTranslation[index] = 3;
            LandTranslationY[index] = fTranslationY;
            LandTranslationX[index] = fTranslationX;
        }
        else if(type==1){
            mLandTranslation[index]=1;
            LandTranslationX[index]=fTranslationX;
        } else if(type == 2){
            mLandTranslation[index]=2;
            LandTranslationY[index]=fTranslationY;
        }
    }

    public void setLandMTranslation(int index, int type, float fTranslationX, float fTranslationY){
        if(type==3) {
            mLandMTranslation[index] = 3;
            LandMTranslationY[index] = fTranslationY;
            LandMTranslationX[index] = fTranslationX;
        } else if(type==1){
            mLandMTranslation[index]=1;
            LandMTranslationX[index]=fTranslationX;
        } else if(type == 2){
            mLandMTranslation[index]=2;
            LandMTranslationY[index]=fTranslationY;
        }
    }

    public int getLandTranslation(int index){
        return mLandTranslation[index];
    }

    /**
     * Returns a new {X, Y} pair; which entries matter depends on the type returned by
     * getLandTranslation.
     */
    public float[] getLandTranslationValue(int index){
        return new float[] {LandTranslationX[index], LandTranslationY[index]};
    }

    public int getLandMTranslation(int i){
        return mLandMTranslation[i];
    }

    public float[]getLandMTranslationValue(int index){
        return new float[] {LandMTranslationX[index], LandMTranslationY[index]};
    }


    /**
     * Same type rules as setLandTranslation, applied to the portrait arrays.
     */
    public void setPortTranslation(int index, int type, float fTranslationX, float fTranslationY){
        if(type==3) {
            mPortTranslation[index] = 3;
            PortTranslationY[index] = fTranslationY;
            PortTranslationX[index] = fTranslationX;
        }
        else if(type==1){
            mPortTranslation[index]=1;
            PortTranslationX[index]=fTranslationX;
        } else if(type == 2){
            mPortTranslation[index]=2;
            PortTranslationY[index]=fTranslationY;
        }
    }

    public void setPortMTranslation(int index, int type, float fTranslationX, float fTranslationY){
        if(type==3) {
            mPortMTranslation[index] = 3;
            PortMTranslationY[index] = fTranslationY;
            PortMTranslationX[index] = fTranslationX;
        } else if(type==1){
            mPortMTranslation[index]=1;
            PortMTranslationX[index]=fTranslationX;
        } else if(type == 2){
            mPortMTranslation[index]=2;
            PortMTranslationY[index]=fTranslationY;
        }
    }

    public int getPortTranslation(int index){
        return mPortTranslation[index];
    }

    public float[] getPortTranslationValue(int index){
        return new float[] {PortTranslationX[index], PortTranslationY[index]};
    }

    public int getPortMTranslation(int i){
        return mPortMTranslation[i];
    }

    public float[] getPortMTranslationValue(int index){
        return new float[] {PortMTranslationX[index], PortMTranslationY[index]};
    }


    public boolean getIsFree() {
        return isFree;
    }

    /**
     * Appends c after the last conflict; a 21st call throws ArrayIndexOutOfBoundsException.
     */
    public void setConflict(int c) {
        Log.d("CONFLICT", "ADD");
        Conflicts[ConflictsCount] = c;
        ConflictsCount += 1;
    }

    /**
     * c is a position below getConflictsCount(); slots past the count hold 0.
     */
    public int getConflict(int c) {
        return Conflicts[c];
    }

    public int getConflictsCount() {
        return ConflictsCount;
    }

    public void setVersionAdded(int v) {
        versionAdded = v;
    }

    public int getVersionAdded() {
        return versionAdded;
    }

    /**
     * Index of the last voice clip chosen by PlayVoice; it starts at 0.
     */
    private int prevVoice;
}
