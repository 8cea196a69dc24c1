/*
 * Tests the main screen: the arrows that step the difficulty and show or hide resume, medium as
 * the default on a fresh install, the toolbar menu, and the back key. Difficulty is stored as
 * DIFFICULTY 0, 1 or 2 for simple, medium and hard. A level saved under CURRENT_LEVEL_ plus that
 * index makes resume visible. The arrows are pressed with real touch events, because at either end
 * an arrow is made unclickable.
 */
package de.lorlenia.picory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.lorlenia.picory.gui.Highscores_Activity;
import de.lorlenia.picory.gui.MainActivity;
import de.lorlenia.picory.gui.SimpleMemoryGameActivity;

import org.junit.Test;

public class MainScreenTest extends AppTest {

    /**
     * The difficulty button shows the name of the current difficulty as its text.
     */
    private static String difficulty(MainActivity main) {
        return ((TextView) main.findViewById(R.id.btn_difficulty)).getText().toString();
    }

    /** A finger's tap: unlike performClick, it does nothing on a view that is not clickable. */
    private static void tap(View view) {
        // A down event and an up event at the same time and point make one tap. idle then runs the
        // click that the view posts for it.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void arrowsStepDifficultyAndShowResumeForIt() {
        // Only hard has a saved level, so resume must be hidden on medium, shown on hard, and
        // hidden again on simple.
        prefs().edit().putInt("CURRENT_LEVEL_2", 4).commit();
        MainActivity main = start(MainActivity.class);
        View lower = main.findViewById(R.id.ib_lower);
        View higher = main.findViewById(R.id.ib_higher);
        View resume = main.findViewById(R.id.btn_resume_level);
        assertEquals(View.INVISIBLE, resume.getVisibility());

        tap(higher);
        assertEquals("Hard", difficulty(main));
        assertEquals(2, prefs().getInt("DIFFICULTY", -9));
        // At hard, the higher arrow can no longer be clicked.
        assertFalse(higher.isClickable());
        assertEquals(View.VISIBLE, resume.getVisibility());

        // Two steps down from hard reach simple, where the lower arrow stops being clickable.
        tap(lower);
        tap(lower);
        assertEquals("Simple", difficulty(main));
        assertEquals(0, prefs().getInt("DIFFICULTY", -9));
        assertFalse(lower.isClickable());
        assertEquals(View.INVISIBLE, resume.getVisibility());
    }

    @Test
    public void dimmedArrowAtEitherEndStaysUnclickable() {
        // Starting at an end checks that the arrow is unclickable from the first layout, not only
        // after a step. The tap must leave the stored difficulty unchanged.
        prefs().edit().putInt("DIFFICULTY", 0).commit();
        MainActivity main = start(MainActivity.class);
        tap(main.findViewById(R.id.ib_lower));
        assertEquals(0, prefs().getInt("DIFFICULTY", -9));

        prefs().edit().putInt("DIFFICULTY", 2).commit();
        main = start(MainActivity.class);
        tap(main.findViewById(R.id.ib_higher));
        assertEquals(2, prefs().getInt("DIFFICULTY", -9));
        assertEquals("Hard", difficulty(main));
    }

    @Test
    public void freshInstallShowsAndPlaysMedium() throws Exception {
        // No DIFFICULTY is stored, so the screen shows medium. The saved set lets the game start
        // instead of opening the set list.
        savedSet("Sea");
        MainActivity main = start(MainActivity.class);
        assertEquals("Medium", difficulty(main));

        main.findViewById(R.id.btn_start_level).performClick();
        SimpleMemoryGameActivity game = (SimpleMemoryGameActivity) follow(main);
        // medium's level 1 gives 45 s
        assertEquals(45, ((ProgressBar) game.findViewById(R.id.pb_time)).getMax());
    }

    @Test
    public void menuOpensHighscoresSharesAndFlipsSound() {
        // The toolbar's menu items are triggered through performIdentifierAction, as a tap on an
        // item would trigger them.
        MainActivity main = start(MainActivity.class);
        Toolbar bar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem sound = bar.getMenu().findItem(R.id.sound_toggle);
        assertEquals("Sound: on", sound.getTitle().toString());

        // The sound item flips its title and stores SOUND as false, the same key the game's toggle
        // writes.
        bar.getMenu().performIdentifierAction(R.id.sound_toggle, 0);
        assertEquals("Sound: off", sound.getTitle().toString());
        assertFalse(prefs().getBoolean("SOUND", true));

        bar.getMenu().performIdentifierAction(R.id.highscores, 0);
        assertEquals(Highscores_Activity.class.getName(), next(main).getComponent().getClassName());

        // Share opens a chooser that wraps a plain-text send intent carrying the app's store link.
        bar.getMenu().performIdentifierAction(R.id.share_app, 0);
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Play memory with your own pictures! https://play.google.com/store/apps/details?id=de.lorlenia.picory",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void resumeContinuesSavedLevelWithItsSeconds() {
        // Simple has level 3 saved with 7 seconds, so resume is shown and passes both values on as
        // the extras level and all_seconds.
        prefs().edit().putInt("DIFFICULTY", 0).putInt("CURRENT_LEVEL_0", 3).putInt("CURRENT_SECONDS_0", 7).commit();
        MainActivity main = start(MainActivity.class);
        View resume = main.findViewById(R.id.btn_resume_level);
        assertEquals(View.VISIBLE, resume.getVisibility());

        resume.performClick();
        Intent intent = next(main);
        assertEquals(SimpleMemoryGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("level", 0));
        assertEquals(7, intent.getIntExtra("all_seconds", 0));
    }

    @Test
    public void backGoesHome() {
        MainActivity main = start(MainActivity.class);
        // Back starts the home screen instead of finishing, so the main screen is not finishing
        // afterwards.
        main.onBackPressed();
        Intent home = next(main);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
