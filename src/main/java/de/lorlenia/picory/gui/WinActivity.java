/*
 * Shows the result screen after a game and decides what the player can do next, using level, path,
 * all_seconds and seconds from the launching Intent. A level of zero or above means level mode. In
 * that mode it stores the running time total and the level for the current difficulty in the
 * "GAME" preferences, shows the time change, and its button starts SimpleMemoryGameActivity for
 * that level. A negative level means picture mode. In that mode all_seconds is shown as a move
 * count, and the button restarts MemoryGameActivity with the picture folder. Then either the win
 * animation or the highscore animation runs; in level mode compareScore picks which one and may
 * write a new highscore. Back leads to MainActivity with the level.
 */
package de.lorlenia.picory.gui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;

import de.lorlenia.picory.R;

public class WinActivity extends AppCompatActivity {

    private TextView tv_win, tv_win_second, tv_win_add_seconds;
    private Button btn_win;

    private ImageView iv_dolphine, iv_seastar;

    /**
     * Taken from the Intent and defaulting to 1; any value below zero switches every branch below
     * to picture mode.
     */
    private int level;
    // contains the number of seconds the player solves the level
    private int seconds;
    /**
     * In level mode the running time total, shown and handed to the next level; in picture mode
     * the same extra carries the move count.
     */
    private int all_seconds;
    /**
     * Folder of the picture set in picture mode; it is sent back to MemoryGameActivity when the
     * button restarts the game.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_win);

        // Actionbar
        getSupportActionBar().hide();

        // Initialize all elements to a variable
        tv_win = findViewById(R.id.tv_win);
        tv_win_second = findViewById(R.id.tv_win_seconds);
        tv_win_add_seconds = findViewById(R.id.tv_win_add_seconds);
        btn_win = findViewById(R.id.btn_win);

        iv_dolphine = findViewById(R.id.iv_dolphine);
        iv_seastar = findViewById(R.id.iv_seastar);

        Intent intent = getIntent();
        // Missing extras give level 1 and zero seconds, so a launch without extras behaves as
        // level mode.
        level = intent.getIntExtra("level", 1);
        path = intent.getStringExtra("path");
        all_seconds = intent.getIntExtra("all_seconds", 0);
        seconds = intent.getIntExtra("seconds", 0);


        // set text between level or picory mode
        if (level >= 0) {

            // set time
            tv_win_second.setText(getString(R.string.buffer) + ": " + all_seconds + "s");
            // Stored under the key of the current difficulty, e.g. all_seconds 45 at difficulty 2
            // writes CURRENT_SECONDS_2 = 45.
            writeCurrentSeconds(all_seconds);

            // save current level
            writeCurrentLevel(level);

            // Set sign
            String plus = seconds > 0 ? "+" : "";
            // Negative values already carry their minus sign, so only positives get a "+": seconds
            // 7 shows "(+7s)", -3 shows "(-3s)", 0 shows "(0s)".
            tv_win_add_seconds.setText("(" + plus + seconds + "s)");
            // set start level text in button
            btn_win.setText(getString(R.string.startlevel) + " " + level);
            btn_win.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), SimpleMemoryGameActivity.class);
                    // The same level number and total are passed on, so the next game screen
                    // starts this level with the carried-over time.
                    intent.putExtra("level", level);
                    intent.putExtra("all_seconds", all_seconds);
                    startActivity(intent);
                }
            });

        } else {
            // set text between level or picory mode
            tv_win_second.setText(getString(R.string.game_moves) + ": " + all_seconds);
            // set button text
            btn_win.setText("Neues Spiel");
            btn_win.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MemoryGameActivity.class);
                    // the default folder is passed on as "emptyPath"
                    if (path.equals(getExternalFilesDir(null).getAbsolutePath())) {
                        // The field itself is overwritten, so any later tap on the button also
                        // sends "emptyPath".
                        path = "emptyPath";
                    }
                    intent.putExtra("path", path);
                    startActivity(intent);
                }
            });

        }


        // compareScore only runs in level mode, and it may write the highscore as a side effect.
        // Picture mode stores no level highscore: -1 shows the win animation, -2 the highscore one.
        if (level == -1 || (level >= 0 && !compareScore(level - 1))) {

            // Create a new animation object
            Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
            animation1.setInterpolator(new DecelerateInterpolator());
            animation1.setDuration(500);

            // The Seastar image is not needed here
            iv_seastar.setVisibility(View.GONE);


            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
            tv_win.startAnimation(animation);

            Animation animation2 = new AlphaAnimation(1.0f, 0.0f);
            animation2.setInterpolator(new AccelerateInterpolator());
            animation2.setStartOffset(500);
            animation2.setDuration(500);

            // With false, each child keeps its own interpolator. The text fades in over 500 ms,
            // then after the 500 ms offset fades out over 500 ms, so it shows for about one
            // second.
            AnimationSet animation3 = new AnimationSet(false);
            animation3.addAnimation(animation1);
            animation3.addAnimation(animation2);

            // Creating an animation object - animation_rotate dolphin
            Animation animation_rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);

            // Start animation_rotate
            iv_dolphine.startAnimation(animation_rotate);


            // Attached with setAnimation rather than started, so the set begins when the view is
            // next drawn.
            tv_win_add_seconds.setAnimation(animation3);


        } else {
            // do this at an highscore
            tv_win.setText(getString(R.string.new_highscore));


            // You do not need the Dolphin Picture during the Highscore animation
            iv_dolphine.setVisibility(View.GONE);
            Point p = new Point();
            // The screen width in pixels sets how far the seastar travels sideways.
            getWindowManager().getDefaultDisplay().getSize(p);
            final float distX = p.x;
            // This moves the text 300 px up through its translation. The animator below then takes
            // translationY from that offset to 100 over two seconds, so the text drops into place.
            tv_win.setY(tv_win.getY() - 300);

            // animate the text
            ObjectAnimator animator = ObjectAnimator.ofFloat(tv_win, "translationY", 100f);
            animator.setDuration(2000);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // the highscore flashes
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(100);
                    animation.setStartOffset(50);
                    animation.setRepeatMode(Animation.REVERSE);
                    // With REVERSE, a repeat count of 4 gives five 100 ms passes that alternate
                    // fade in and fade out, so the text ends visible.
                    animation.setRepeatCount(4);
                    tv_win.startAnimation(animation);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            // start the text animation
            animator.start();

            // Start the Seastar animation
            iv_seastar.setImageResource(R.drawable.seastar);
            ObjectAnimator animator_seastar = ObjectAnimator.ofFloat(iv_seastar, "translationY", 0, -220, 0);
            animator_seastar.setInterpolator(new EasingInterpolator(Ease.BOUNCE_IN_OUT));
            animator_seastar.setStartDelay(0);
            animator_seastar.setDuration(1600);
            // The bounce rises 220 px and returns within 1600 ms; a repeat count of 1 plays it
            // twice, about 3.2 s in all.
            animator_seastar.setRepeatCount(1);
            animator_seastar.start();
            // This runs alongside the bounce and slides the seastar left by two thirds of the
            // screen width: on a 1080 px screen, 1080 / 3 * -2 = -720.
            ObjectAnimator animator_seastar_1 = ObjectAnimator.ofFloat(iv_seastar, "translationX", (distX / 3 * (-2)));
            animator_seastar_1.setDuration(1600);
            animator_seastar_1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the slide ends, translationX moves to half that offset, -360 on the
                    // same screen, so the seastar comes back right to one third of the width left
                    // of where it began.
                    ObjectAnimator animator_seastar_2 = ObjectAnimator.ofFloat(iv_seastar, "translationX", (distX / 3 * (-2)) / 2);
                    animator_seastar_2.setDuration(1600);
                    animator_seastar_2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator_seastar_1.start();

        }
    }

    // return for the main menu automatically to the last selected level
    @Override
    public void onBackPressed() {
        // super is not called, so this screen is not finished; a new MainActivity is started with
        // the level instead.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("level", level);
        startActivity(intent);
    }

    // saves the current level
    public void writeCurrentLevel(int level) {
        SharedPreferences sp = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        // DIFFICULTY defaults to 1. Values 0 and 1 have their own keys, and any other value shares
        // the _2 key; the seconds and highscore methods split their keys the same way.
        int difficulty = sp.getInt("DIFFICULTY", 1);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        if (difficulty == 0) {
            editor.putInt("CURRENT_LEVEL_0", level);
        } else if (difficulty == 1) {
            editor.putInt("CURRENT_LEVEL_1", level);
        } else {
            editor.putInt("CURRENT_LEVEL_2", level);
        }
        // commit writes to storage before returning, so the value is saved by the time the screen
        // finishes onCreate.
        editor.commit();
    }

    // saves the current seconds
    public void writeCurrentSeconds(int seconds) {
        SharedPreferences sp = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        int difficulty = sp.getInt("DIFFICULTY", 1);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        if (difficulty == 0) {
            editor.putInt("CURRENT_SECONDS_0", seconds);
        } else if (difficulty == 1) {
            editor.putInt("CURRENT_SECONDS_1", seconds);
        } else {
            editor.putInt("CURRENT_SECONDS_2", seconds);
        }
        editor.commit();
    }

    // the highscore is the highest solved level, saved per difficulty
    public boolean compareScore(int level) {

        Boolean isNewHighscore = false;

        // A stored 0 counts as no highscore yet, so then any level is written and reported as new;
        // otherwise only a strictly higher level is. E.g. with 3 stored, level 4 writes 4 and
        // returns true, while level 3 returns false.
        if (level > readHighscore() || readHighscore() == 0) {
            writeHighscore(level);
            isNewHighscore = true;
        }
        return isNewHighscore;
    }

    // the current highscore
    public int readHighscore() {
        SharedPreferences sp = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        int difficulty = sp.getInt("DIFFICULTY", 1);
        int highscore;
        if (difficulty == 0) {
            // Returns 0 when no highscore has been stored for this difficulty yet; compareScore
            // treats that 0 as empty.
            highscore = sp.getInt("HIGHSCORE_LEVEL_0", 0);
        } else if (difficulty == 1) {
            highscore = sp.getInt("HIGHSCORE_LEVEL_1", 0);
        } else {
            highscore = sp.getInt("HIGHSCORE_LEVEL_2", 0);
        }

        return highscore;
    }

    // write the current score
    public void writeHighscore(int level) {
        SharedPreferences sp = getSharedPreferences("GAME", Context.MODE_PRIVATE);
        int difficulty = sp.getInt("DIFFICULTY", 1);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        if (difficulty == 0) {
            editor.putInt("HIGHSCORE_LEVEL_0", level);
        } else if (difficulty == 1) {
            editor.putInt("HIGHSCORE_LEVEL_1", level);
        } else {
            editor.putInt("HIGHSCORE_LEVEL_2", level);
        }
        editor.commit();
    }
}
