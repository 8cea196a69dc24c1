/*
 * Runs the photo memory game on a MemoryGameActivity. The constructor shuffles the card numbers
 * onto the activity's buttons and loads three sounds. onClick either toggles sound or reveals a
 * card and settles pairs, and newGame flips every card back and reshuffles. Cards share their open
 * or closed status through the button state, where 1 marks a face-up unmatched card, and the sum
 * over all buttons limits play to two open cards. The score is the move count; the best (lowest)
 * count and the sound switch persist in the "GAME" shared preferences.
 */
package de.lorlenia.picory.logic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.lorlenia.picory.R;
import de.lorlenia.picory.gui.MemoryGameActivity;
import de.lorlenia.picory.gui.WinActivity;
import de.lorlenia.picory.models.MemoryButton;
import de.lorlenia.picory.util.MemoryBuilder;
import de.lorlenia.picory.util.PermissionCollection;
import de.lorlenia.picory.util.RunnableHideCards;
import de.lorlenia.picory.util.SquareImageButton;

import java.util.ArrayList;
import java.util.Collections;

/* Class MemoryGameListener for triggering the listener of methodes like newGame(), onClick() */


public class MemoryGameListener implements View.OnClickListener{


    /**
     * Supplies the views, the buttons, the file path, the memory set and the shared preferences
     * used throughout the class.
     */
    private  MemoryGameActivity memoryActivity;
    private  TextView textview;
    /**
     * Buttons taken from the activity, indexed in the same order as the shuffled numbers they
     * receive.
     */
    private ArrayList<MemoryButton> buttons;
    private MemoryBuilder contents;
    /**
     * moves counts every attempt, matched or missed; fewer is better, and it is the score
     * shown and stored.
     */
    private int moves;
    /**
     * Pairs matched before the last one: it runs from 0 to 11 for 24 buttons, and the twelfth
     * match triggers the win instead of incrementing it.
     */
    private int countPairs;
    private ToggleButton toggleButton;
    /**
     * Current sound switch, loaded from preferences and written back on every toggle; each play
     * call checks it first.
     */
    private boolean soundOn;

    /**
     * The sound ids below are the values load returns, and play needs them to pick a sound in this
     * pool.
     */
    private SoundPool sp;
    private int soundId;
    private int soundIdWin;
    private int soundIdWrong;


    public MemoryGameListener(MemoryGameActivity memoryActivity){
        this.memoryActivity = memoryActivity;
        this.moves = 0;

        // Supplies the card numbers; the list from getNumbers is shuffled in place here and in
        // newGame, so its order decides which card hides which picture.
        this.contents = new MemoryBuilder(4, 6);
        this.textview = memoryActivity.findViewById(R.id.tv_count);
        this.buttons = memoryActivity.getButtons();
        this.countPairs = 0;

        this.soundOn = readSound();
        toggleButton = memoryActivity.findViewById(R.id.btn_toggle_sound);
        if(!soundOn){
            toggleButton.setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
        }

        Collections.shuffle(this.contents.getNumbers());

        // Assumes at least 24 buttons and 24 numbers; button i gets number i of the shuffled list,
        // and two buttons with equal numbers form a pair.
        for (int i = 0; i < 24; i++) {
            buttons.get(i).setContent(contents.getNumbers().get(i));
        }


        //SoundPool initialisation
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // Up to ten sounds may play at once, so a miss sound can overlap a match sound that is
        // still playing.
        this.sp = new SoundPool.Builder()
                .setMaxStreams(10) // indicator for simultaneous streams
                .setAudioAttributes(audioAttributes)
                .build();

        // The hardware volume keys adjust the music stream while this activity is in front.
        this.memoryActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // loads track and receives id for playback
        this.soundId = sp.load(this.memoryActivity, R.raw.success, 1);
        this.soundIdWin = sp.load(this.memoryActivity, R.raw.win, 1);
        this.soundIdWrong = sp.load(this.memoryActivity, R.raw.wrong, 1);

    }


    /**
     * Resets the board in place: reshuffles, flips each card back with a two-stage scale
     * animation, clears the fixed and open flags and restarts the move count. When the activity's
     * file path equals the external storage root, the list is not reshuffled and a new
     * MemoryGameActivity is started with path "emptyPath"; the reset below still runs on the
     * current board.
     */
    public void newGame() {
        String path = memoryActivity.getFilepath();

        if(!path.equals(memoryActivity.getExternalStorageDirectory().getAbsolutePath())) {
            Collections.shuffle(this.contents.getNumbers());
        }else{
            Intent intent = new Intent(this.memoryActivity, MemoryGameActivity.class);
            intent.putExtra("path", "emptyPath");
            this.memoryActivity.startActivity(intent);
        }

        int count = 0;
        for (MemoryButton mb: buttons) {
            final ImageButton ib = mb.getButton();
            // The card shrinks to zero width, swaps to the back image when oa1 ends, then grows
            // back with oa2, so the face change happens while the card is edge-on.
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(ib, "scaleX", 1f, 0f);
            final ObjectAnimator oa2 = ObjectAnimator.ofFloat(ib, "scaleX", 0f, 1f);
            oa1.setInterpolator(new DecelerateInterpolator());
            oa2.setInterpolator(new AccelerateDecelerateInterpolator());

            oa1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    ib.setImageResource(R.drawable.memory_back);
                    oa2.start();
                }
            });
            oa1.start();
            // State and content change at once rather than after the animation, so a click during
            // the flip already sees the new pairing.
            mb.setButtonFix(false);
            mb.setButtonState(0);
            mb.setContent(this.contents.getNumbers().get(count));
            count++;
        }
        this.moves = 0;
        String text = "XX";
        // A stored value of 0 means no highscore yet and is shown as XX; for example, a stored 18
        // gives "Highscore: 0/18".
        if(readHighscore() > 0){
            text = String.valueOf(readHighscore());
        }
        this.textview.setText("Highscore: " + this.moves + "/" + text);
        this.countPairs = 0;
    }


    /**
     * Handles both the sound toggle and every card button. A card click is ignored when the card
     * is fixed, is already open, or two cards are open. Otherwise the card is shown; if it is the
     * second open card, it either fixes both cards as a pair or marks itself open and schedules
     * RunnableHideCards after 1500 ms.
     */
    @Override
    public void onClick(View v) {
        //onclick listener for the button toggle sound on / off
        if(v.getId() == R.id.btn_toggle_sound){
            if(soundOn){
                this.toggleButton.setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
                soundOn = false;
            }else{
                this.toggleButton.setBackgroundResource(R.drawable.ic_volume_up_black_24dp);
                soundOn = true;
            }
            // Persisted on each toggle, so the next game starts with the same setting.
            writeSound();

            //onclick listener for memory buttons in Memory Game Activity
        } else {

            final SquareImageButton button = memoryActivity.findViewById(v.getId());
            // Placeholder for a clicked view that is not in the list; the loop below replaces it
            // with the tracked MemoryButton whose state actually counts.
            MemoryButton memoryButton = new MemoryButton(button, memoryActivity.getMemorySet());

            PermissionCollection permissionCollection = new PermissionCollection(memoryActivity);

            // Cards react only when the storage permission is granted and a memory set is present;
            // otherwise a toast explains why.
            if (permissionCollection.checkExternalStoragePermission()) {
                if (memoryActivity.getMemorySet() != null) {
                    for (MemoryButton mb : this.buttons) {
                        if (mb.getButton().equals(button)) {
                            memoryButton = mb;
                        }
                    }

                    int tempButtonState = memoryButton.getButtonState();

                    if (!memoryButton.isButtonFix() && (tempButtonState != 1)) {

                        // Open cards hold state 1 and others 0, so the sum is the number of open
                        // cards; at 2, no further card is revealed until the states are cleared.
                        int count = 0;
                        for (int i = 0; i < buttons.size(); i++) {
                            count += buttons.get(i).getButtonState();
                        }
                        if (count < 2) {
                            memoryButton.setImage();
                            // A count of 1 means exactly one other card is open, so this click
                            // completes an attempt; with a count of 0 the card just becomes the
                            // first open card.
                            if (count == 1) {

                                boolean pairFound = false;
                                for (int i = 0; i < buttons.size(); i++) {
                                    // The clicked card still has state 0 here, so only the other
                                    // open card can match, and equal content means a pair.
                                    if (buttons.get(i).getButtonState() == 1 && buttons.get(i).getContent() == memoryButton.getContent()) {

                                        memoryButton.setButtonFix(true);
                                        memoryButton.setButtonState(0);
                                        buttons.get(i).setButtonState(0);
                                        buttons.get(i).setButtonFix(true);

                                        String text = "XX";


                                        // Each attempt counts as a move whether it matched or
                                        // missed.
                                        this.moves++;
                                        if(readHighscore() > 0){
                                            text = String.valueOf(readHighscore());
                                        }
                                        this.textview.setText("Highscore: " + this.moves + "/" + text);


                                        // buttons.size() / 2 - 1 is 11 for 24 buttons; countPairs
                                        // equals 11 only when eleven pairs are already fixed, so
                                        // this match is the last one.
                                        if (countPairs == Math.round((buttons.size() / 2)) - 1) {
                                            if(soundOn){
                                                sp.play(soundIdWin, 1, 1, 1, 0, 1f);
                                            }
                                            Intent intent = new Intent(this.memoryActivity, WinActivity.class);

                                            // The value -1 or -2 tells WinActivity whether a new
                                            // best was reached. It is decided before compareScore
                                            // stores the score, so the old value is compared. With
                                            // no stored highscore (0), it stays -1 while
                                            // compareScore still stores the score.
                                            int level = -1;
                                            if (this.moves < readHighscore()) {
                                                level = -2;
                                            }
                                            compareScore(this.moves);
                                            intent.putExtra("level", level);
                                            // all_seconds carries the move count here, not a time.
                                            intent.putExtra("all_seconds", this.moves);
                                            intent.putExtra("path", this.memoryActivity.getFilepath());
                                            this.memoryActivity.startActivity(intent);

                                        } else {
                                            countPairs += 1;
                                            if(soundOn){
                                                sp.play(soundId, 1, 1, 1, 0, 1f);
                                            }
                                        }
                                        pairFound = true;
                                    }
                                }
                                if (!pairFound) {
                                    if(soundOn){
                                        sp.play(soundIdWrong, 1, 1, 1, 0, 1f);
                                    }
                                    // Marking the second card open raises the open count to 2,
                                    // which blocks further reveals until the RunnableHideCards
                                    // task, given the clicked button and the list, runs 1500 ms
                                    // later on this thread's looper.
                                    memoryButton.setButtonState(1);
                                    Handler hand = new Handler();
                                    hand.postDelayed(new RunnableHideCards(button, buttons) {
                                    }, 1500);

                                    this.moves++;
                                    String text = "XX";

                                    if(readHighscore() > 0){
                                        text = String.valueOf(readHighscore());
                                    }
                                    this.textview.setText("Highscore: " + this.moves + "/" + text);

                                }


                            } else memoryButton.setButtonState(1);
                        }
                    }
                } else
                    Toast.makeText(memoryActivity, "Not enough images in your gallery", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(memoryActivity, "Please set the permission for the storage to play the game. ", Toast.LENGTH_LONG).show();
            }
        }

    }

    //methode to read the highscore
    public int readHighscore(){
        SharedPreferences prefs = memoryActivity.getSharedPreferences("GAME", Context.MODE_PRIVATE);
        return prefs.getInt("HIGHSCORE", 0);
    }

    //write the Highscore
    public void writeHighscore(int highscore){
        SharedPreferences prefs = memoryActivity.getSharedPreferences("GAME",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("HIGHSCORE", highscore);
        // commit writes synchronously, so a readHighscore call right after sees the new value.
        editor.commit();
    }

    //methode for comparing score
    public void compareScore(int score){
        // Lower is better: the score replaces the stored one when it is smaller or when none is
        // stored (0); for example, a stored 20 and a score of 17 writes 17.
        if((score < readHighscore()) || readHighscore() == 0) {
           writeHighscore(score);
        }
    }

    //boolean to read soundOn
    public boolean readSound(){
        SharedPreferences prefs = memoryActivity.getSharedPreferences("GAME", Context.MODE_PRIVATE);
        // Sound defaults to on when nothing is stored.
        return prefs.getBoolean("SOUND", true);
    }

    //save soundOn
    public void writeSound(){
        SharedPreferences prefs = memoryActivity.getSharedPreferences("GAME",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SOUND", this.soundOn);
        editor.commit();
    }
}
