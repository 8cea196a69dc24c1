/*
 * Plays the level mode end to end: from the main screen into a game, through a win to the next
 * level, through a timeout to game over, and back out. Every test but the first writes a saved
 * set, since without one the game opens the set list instead. Time moves only through passTime, so
 * the timer checks are exact. Played sounds are read from the SoundPool behind the sound toggle's
 * listener. Progress is stored under keys ending in the difficulty index, 1 for the default
 * medium.
 */
package de.lorlenia.picory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.lorlenia.picory.gui.GameOverActivity;
import de.lorlenia.picory.gui.MainActivity;
import de.lorlenia.picory.gui.MyMemorysetsActivity;
import de.lorlenia.picory.gui.SimpleGameFragment;
import de.lorlenia.picory.gui.SimpleMemoryGameActivity;
import de.lorlenia.picory.gui.WinActivity;
import de.lorlenia.picory.logic.SimpleMemoryGameListener;
import de.lorlenia.picory.models.MemoryButton;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

public class LevelGameTest extends AppTest {

    /**
     * The cards are held by the fragment placed in cards_view, and its button list holds all 12 of
     * them.
     */
    private static SimpleGameFragment fragment(SimpleMemoryGameActivity game) {
        return (SimpleGameFragment) game.getSupportFragmentManager().findFragmentById(R.id.cards_view);
    }

    /**
     * Reaches the game's SoundPool through the listener set on the sound toggle, which exposes it
     * by getSp. The shadow of that pool tells which sound resources were played.
     */
    private static ShadowSoundPool sounds(SimpleMemoryGameActivity game) {
        View toggle = game.findViewById(R.id.btn_toggle_sound_simple);
        return shadowOf(((SimpleMemoryGameListener) shadowOf(toggle).getOnClickListener()).getSp());
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutSavedSetsLevelGameOpensMySets() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.btn_start_level).performClick();
        SimpleMemoryGameActivity game = (SimpleMemoryGameActivity) follow(main);
        // With no saved set, the game opens the set list at once.
        assertEquals(MyMemorysetsActivity.class.getName(), next(game).getComponent().getClassName());
    }

    @Test
    public void wonLevelIsStoredAndNextLevelStarts() throws Exception {
        savedSet("Sea");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.btn_start_level).performClick();
        SimpleMemoryGameActivity game = (SimpleMemoryGameActivity) follow(main);
        assertEquals("Level 1", text(game, R.id.tv_count_level));
        List<MemoryButton> cards = fragment(game).getButtons();
        assertEquals(12, cards.size());

        // After 5 s the bar reads 39, six below the 45 it started with, and the seconds text
        // agrees. These 39 seconds become the time buffer once all pairs are turned.
        passTime(5000);
        ProgressBar time = game.findViewById(R.id.pb_time);
        assertEquals(45 - 6, time.getProgress());
        assertEquals("39", text(game, R.id.tv_seconds));
        // Winning level 1 beats the stored highscore of 0, so the highscore sound plays.
        playAll(cards);
        assertTrue(sounds(game).wasResourcePlayed(R.raw.highscore));

        WinActivity win = (WinActivity) follow(game);
        assertEquals("Time buffer: 39s", text(win, R.id.tv_win_seconds));
        assertEquals("(+39s)", text(win, R.id.tv_win_add_seconds));
        // The win stores the next level (2), the 39 s buffer, and level 1 as the new medium
        // highscore.
        assertEquals(2, prefs().getInt("CURRENT_LEVEL_1", 0));
        assertEquals(39, prefs().getInt("CURRENT_SECONDS_1", 0));
        assertEquals(1, prefs().getInt("HIGHSCORE_LEVEL_1", 0));

        win.findViewById(R.id.btn_win).performClick();
        game = (SimpleMemoryGameActivity) follow(win);
        assertEquals("Level 2", text(game, R.id.tv_count_level));
        // The buffer is handed on through the intent, so level 2 starts with 39 seconds in
        // reserve.
        assertEquals(39, game.getAll_seconds());
        // Back on the win screen opens the main screen, not the game.
        win.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(win).getComponent().getClassName());
    }

    @Test
    public void timeOutRunsTheBufferThenEndsTheGame() throws Exception {
        savedSet("Sea");
        // Level 3 with a 5 s buffer is set both in the preferences and in the intent extras, the
        // same way the resume button passes them.
        prefs().edit().putInt("CURRENT_LEVEL_1", 3).putInt("CURRENT_SECONDS_1", 5).commit();
        SimpleMemoryGameActivity game = start(SimpleMemoryGameActivity.class,
                new Intent(app, SimpleMemoryGameActivity.class).putExtra("level", 3).putExtra("all_seconds", 5));
        ProgressBar time = game.findViewById(R.id.pb_time);
        assertEquals(39, time.getMax());

        // When the 39 s of level 3 run out, the bar is refilled with the 5 s buffer and nothing
        // opens yet. Only when the buffer runs out too does the lose sound play and game over
        // open.
        passTime(39000);
        assertEquals(5, time.getMax());
        assertNull(next(game));
        passTime(5000);
        assertTrue(sounds(game).wasResourcePlayed(R.raw.loose));

        GameOverActivity over = (GameOverActivity) follow(game);
        // Game over shows one level below the level lost. It also clears the saved level and
        // seconds, so resume no longer offers this game.
        assertEquals("Level 2", text(over, R.id.tv_go_level));
        assertEquals(0, prefs().getInt("CURRENT_LEVEL_1", -1));
        assertEquals(0, prefs().getInt("CURRENT_SECONDS_1", -1));
        over.findViewById(R.id.btn_go_new_game).performClick();
        // New game starts again at level 1.
        assertEquals(1, next(over).getIntExtra("level", 0));
        over.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(over).getComponent().getClassName());
    }

    @Test
    public void soundsPlayOnlyWhenSoundIsOn() throws Exception {
        savedSet("Sea");
        SimpleMemoryGameActivity game = start(SimpleMemoryGameActivity.class);
        List<MemoryButton> cards = fragment(game).getButtons();
        ShadowSoundPool sounds = sounds(game);

        MemoryButton first = cards.get(0);
        first.getButton().performClick();
        // Picks a second card that is not the first card's twin: card 1, or card 2 when card 1 is
        // the twin. This makes the pair a miss, so the wrong sound plays.
        cards.get(cards.get(1) == twin(cards, first) ? 2 : 1).getButton().performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.wrong));
        // The 1.5 s wait lets the miss settle before the first card is turned again.
        passTime(1500);
        first.getButton().performClick();
        twin(cards, first).getButton().performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.success));

        View toggle = game.findViewById(R.id.btn_toggle_sound_simple);
        // Turning sound off stores SOUND as false and swaps the toggle's icon. The played list is
        // then cleared, so only later sounds count.
        toggle.performClick();
        assertFalse(prefs().getBoolean("SOUND", true));
        assertEquals(R.drawable.ic_volume_off_black_24dp, shadowOf(toggle.getBackground()).getCreatedFromResId());
        sounds.clearPlayed();
        // Card 1 may already be fixed as the first pair's twin, in which case card 2 is used.
        MemoryButton next = cards.get(cards.get(1).isButtonFix() ? 2 : 1);
        next.getButton().performClick();
        twin(cards, next).getButton().performClick();
        assertFalse(sounds.wasResourcePlayed(R.raw.success));

        // level 1 is no new highscore after level 5
        toggle.performClick();
        prefs().edit().putInt("HIGHSCORE_LEVEL_1", 5).commit();
        // playAll turns only pairs that are not yet fixed, so it finishes the board from where it
        // stands, and the win sound must play.
        playAll(cards);
        assertTrue(sounds.wasResourcePlayed(R.raw.win));
        assertFalse(sounds.wasResourcePlayed(R.raw.highscore));
    }

    @Test
    public void backAsksAndOkCancelsTheTimers() throws Exception {
        savedSet("Sea");
        SimpleMemoryGameActivity game = start(SimpleMemoryGameActivity.class);
        // Leaving through back and OK opens the main screen.
        assertEquals(MainActivity.class.getName(), back(game));
        // A full minute, longer than the 45 s of level 1, passes without any screen opening. This
        // shows that leaving stopped the level's timers.
        passTime(60000);
        assertNull(next(game));
    }
}
