/*
 * Runs the timed memory game shown in a SimpleGameFragment, taking its buttons, memory set,
 * progress bar and countdown timers from the fragment and the level data from its
 * SimpleMemoryGameActivity. The constructor sizes the number set by button count, shuffles it onto
 * the buttons and loads five sounds. onClick toggles sound or reveals cards under the same rule,
 * where each face-up unmatched card holds state 1 and at most two may be open. Matching a special
 * card calls the active timer's onTick several times, and the last pair cancels the timers and
 * starts WinActivity. Highscores are kept per difficulty, and a higher level is better.
 */
package de.lorlenia.picory.logic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.widget.ToggleButton;

import de.lorlenia.picory.R;
import de.lorlenia.picory.gui.SimpleGameFragment;
import de.lorlenia.picory.gui.SimpleMemoryGameActivity;
import de.lorlenia.picory.gui.WinActivity;
import de.lorlenia.picory.models.MemoryButton;
import de.lorlenia.picory.util.MemoryBuilder;
import de.lorlenia.picory.util.RunnableHideCards;
import de.lorlenia.picory.util.SquareImageButton;

import java.util.ArrayList;
import java.util.Collections;

/* Class SimpleMemoryGameListener for triggering the listener for the simple game like onClick()*/

public class SimpleMemoryGameListener implements View.OnClickListener {

    private SimpleMemoryGameActivity simpleMemoryGameActivity;
    /**
     * Source of the buttons, memory set, progress bar and the two countdown timers used on a win
     * or a bonus.
     */
    private SimpleGameFragment simpleGameFragment;
    private MemoryBuilder contents;
    private ArrayList<MemoryButton> buttons;
    /**
     * Pairs matched before the last one; it is compared with buttons.size() / 2 - 1 to detect the
     * final match.
     */
    private int countPairs;
    private ToggleButton toggleButton;
    private boolean soundOn;

    private SoundPool sp;
    /**
     * soundIdLoose is only handed out through getSoundIdLoose; onClick plays the other four ids.
     */
    private int soundIdHighscore;
    private int soundIdLoose;
    private int soundId;
    private int soundIdWin;
    private int soundIdWrong;


    public SimpleMemoryGameListener(SimpleGameFragment simpleGameFragment){
        this.simpleGameFragment = simpleGameFragment;
        // The fragment must already be attached to a SimpleMemoryGameActivity, since this cast and
        // the findViewById calls below depend on it.
        this.simpleMemoryGameActivity = (SimpleMemoryGameActivity) this.simpleGameFragment.getActivity();
        this.buttons = simpleGameFragment.getButtons();
        // The board size picks the number set: 12 buttons use MemoryBuilder(3, 4), 20 use (4, 5)
        // and any other count uses (4, 6).
        if(buttons.size() == 12) {
            this.contents = new MemoryBuilder(3, 4);
        }else if(buttons.size() == 20){
            this.contents = new MemoryBuilder(4, 5);
        }else {
            this.contents = new MemoryBuilder(4, 6);
        }
        this.countPairs = 0;

        this.soundOn = readSound();
        toggleButton = simpleMemoryGameActivity.findViewById(R.id.btn_toggle_sound_simple);
        if(!soundOn){
            toggleButton.setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
        }


        Collections.shuffle(this.contents.getNumbers());

        // The loop runs over the actual button count, so button i gets shuffled number i on every
        // board size.
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setContent(contents.getNumbers().get(i));
        }


        //SoundPool initialisation
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // Up to ten sounds may overlap, for example a wrong sound over a success sound.
        this.sp = new SoundPool.Builder()
                .setMaxStreams(10) // satisfies for simultaneous playbacks
                .setAudioAttributes(audioAttributes)
                .build();

        this.simpleMemoryGameActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // loads track and receives id for playback
        this.soundId = sp.load(this.simpleMemoryGameActivity, R.raw.success, 1);
        this.soundIdWin = sp.load(this.simpleMemoryGameActivity, R.raw.win, 1);
        this.soundIdWrong = sp.load(this.simpleMemoryGameActivity, R.raw.wrong, 1);
        this.soundIdHighscore = sp.load(this.simpleMemoryGameActivity, R.raw.highscore, 1);
        this.soundIdLoose = sp.load(this.simpleMemoryGameActivity, R.raw.loose, 1);
    }



    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_toggle_sound_simple){
            if(soundOn){
                toggleButton.setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
                soundOn = false;
            }else{
                toggleButton.setBackgroundResource(R.drawable.ic_volume_up_black_24dp);
                soundOn = true;
            }
            writeSound();
        } else {

            final SquareImageButton button = simpleMemoryGameActivity.findViewById(v.getId());
            // Placeholder for a clicked view that is not in the list; the loop below swaps in the
            // tracked MemoryButton.
            MemoryButton memoryButton = new MemoryButton(button, simpleGameFragment.getMemorySet());

            for (MemoryButton mb: this.buttons){
                if(mb.getButton().equals(button)){
                    memoryButton = mb;
                }
            }

            int tempButtonState = memoryButton.getButtonState();

            // A click counts only on a card that is neither fixed nor already open.
            if(!memoryButton.isButtonFix() && (tempButtonState != 1)) {

                // Open cards hold state 1, so the sum is the open-card count, and at 2 or more
                // nothing is revealed.
                int count = 0;
                for (int i = 0; i < buttons.size(); i++){
                    count += buttons.get(i).getButtonState();
                }
                if (!(count >= 2)) {
                    memoryButton.setImage();
                    if (count == 1) {
                        boolean pairFound = false;
                        for (int i = 0; i < buttons.size(); i++) {
                            // The clicked card is still at state 0, so only the other open card
                            // can match it by content.
                            if (buttons.get(i).getButtonState() == 1 && buttons.get(i).getContent() == memoryButton.getContent()) {

                                memoryButton.setButtonFix(true);
                                memoryButton.setButtonState(0);
                                buttons.get(i).setButtonState(0);
                                buttons.get(i).setButtonFix(true);
                                // The threshold is 5 for 12 buttons, 9 for 20 and 11 for 24;
                                // reaching it means this match completes the last pair.
                                if (countPairs == Math.round(buttons.size()/2)-1) {
                                    if(soundOn){
                                        // compareScore is consulted only when sound is on, to
                                        // choose the highscore sound over the win sound; nothing
                                        // is written to preferences here.
                                        if(compareScore(simpleMemoryGameActivity.getLevel())) {
                                            sp.play(soundIdHighscore, 1, 1, 1, 0, 1f);
                                        }else {
                                            sp.play(soundIdWin, 1, 1, 1, 0, 1f);
                                        }
                                    }
                                    // Both timers stop before leaving; the second one may not
                                    // exist yet, hence the null check.
                                    this.simpleGameFragment.getmCountDownTimer().cancel();
                                    if(simpleGameFragment.getSecondCDT() != null) {
                                        simpleGameFragment.getSecondCDT().cancel();
                                    }
                                    Intent intent = new Intent(this.simpleMemoryGameActivity, WinActivity.class);
                                    // WinActivity gets the next level number, the whole seconds
                                    // left on this level and the running total including them; for
                                    // example, 23,400 ms left gives seconds 23 and adds 23 to
                                    // all_seconds.
                                    intent.putExtra("level", simpleMemoryGameActivity.getLevel()+1);

                                    int seconds = ((int)simpleGameFragment.getTime_left() / 1000);

                                    intent.putExtra("seconds", seconds);
                                    intent.putExtra("all_seconds", simpleMemoryGameActivity.getAll_seconds() + seconds);
                                    this.simpleMemoryGameActivity.startActivity(intent);
                                } else {
                                    countPairs += 1;
                                    if(soundOn){
                                        sp.play(soundId, 1, 1, 1, 0, 1f);
                                    }
                                    // Special values 1 and 2 give 5 and 10 onTick calls on
                                    // whichever timer is active, passing the current progress each
                                    // time; other values give none. When progress is below the
                                    // factor, only progress-many calls are made: progress 7 with
                                    // special 2 gives 7 calls instead of 10.
                                    if(memoryButton.getSpecial() < 3 && memoryButton.getSpecial() != 0) {
                                        int factor = 0;
                                        if (memoryButton.getSpecial() == 1) {
                                            factor = 5;
                                        } else if (memoryButton.getSpecial() == 2) {
                                            factor = 10;
                                        }
                                        int progres = this.simpleGameFragment.getProgressBar().getProgress();
                                        if (progres >= factor && this.simpleGameFragment.isActive_first_cdt()) {
                                            for (int ii = 0; ii < factor; ii++) {
                                                this.simpleGameFragment.getmCountDownTimer().onTick(this.simpleGameFragment.getProgressBar().getProgress());
                                            }
                                        } else {
                                            // The first timer is used only when it is active;
                                            // progress above the factor goes to the second timer,
                                            // otherwise the branch below picks the active timer
                                            // and limits the calls to the progress value.
                                            if(progres > factor) {
                                                for (int ii = 0; ii < factor; ii++) {
                                                    this.simpleGameFragment.getSecondCDT().onTick(this.simpleGameFragment.getProgressBar().getProgress());
                                                }
                                            }else{
                                                if(this.simpleGameFragment.isActive_first_cdt()) {
                                                    for (int ii = 1; ii <= progres; ii++) {
                                                        this.simpleGameFragment.getmCountDownTimer().onTick(this.simpleGameFragment.getProgressBar().getProgress());
                                                    }
                                                }else{
                                                    for (int ii = 0; ii < progres; ii++) {
                                                        this.simpleGameFragment.getSecondCDT().onTick(this.simpleGameFragment.getProgressBar().getProgress());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                pairFound = true;
                            }
                        }
                        if (!pairFound){
                            if(soundOn){
                               sp.play(soundIdWrong, 1, 1, 1, 0, 1f);
                            }
                            // The second card is marked open so the open count reaches 2 and
                            // blocks reveals until the RunnableHideCards task runs 1500 ms later.
                            memoryButton.setButtonState(1);
                            Handler hand = new Handler();
                            hand.postDelayed(new RunnableHideCards(button, buttons){}, 1500);
                        }

                    } else memoryButton.setButtonState(1);
                }
            }
        }
    }

    //read soundOn
    public boolean readSound(){
        SharedPreferences prefs = simpleMemoryGameActivity.getSharedPreferences("GAME", Context.MODE_PRIVATE);
        // Sound defaults to on when nothing is stored.
        return prefs.getBoolean("SOUND", true);
    }

    //save soundOn
    public void writeSound(){
        SharedPreferences prefs = simpleMemoryGameActivity.getSharedPreferences("GAME",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SOUND", this.soundOn);
        // commit writes synchronously before returning.
        editor.commit();
    }

    //disable all buttons from the level for state
    public void disableButtons(int state){
        for (MemoryButton mb: buttons){
            if(!mb.isButtonFix()) {
                mb.setButtonState(state);
            }
        }
    }

    public SimpleMemoryGameActivity getSimpleMemoryGameActivity() {
        return simpleMemoryGameActivity;
    }

    /**
     * The pool and the highscore and lose ids are exposed so those sounds can be played through
     * this listener's loaded pool.
     */
    public SoundPool getSp() {
        return sp;
    }

    public int getSoundIdHighscore() {
        return soundIdHighscore;
    }

    public int getSoundIdLoose() {
        return soundIdLoose;
    }

    //methode to read the Highscore
    public int readHighscore(){
        SharedPreferences prefs = simpleMemoryGameActivity.getSharedPreferences("GAME", Context.MODE_PRIVATE);
        int difficulty = prefs.getInt("DIFFICULTY", 1);
        if(difficulty == 0){
            return prefs.getInt("HIGHSCORE_LEVEL_0", 0);
        }else if(difficulty == 1){
            return prefs.getInt("HIGHSCORE_LEVEL_1", 0);
        }else{
            return prefs.getInt("HIGHSCORE_LEVEL_2", 0);
        }
    }

    //methode for comparing score
    public boolean compareScore(int level){
        // True when the level is higher than the stored highscore for the current difficulty or
        // none is stored; for example, a stored 3 and level 4 gives true. It only reports and
        // never writes.
        if((level > readHighscore()) || readHighscore() == 0) {
            return true;
        }
        return false;
    }
}
