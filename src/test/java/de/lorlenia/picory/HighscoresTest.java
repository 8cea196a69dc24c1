/*
 * Checks the highscore screen against the stored preferences. Four stored values are read back as
 * text rows, each reset button is tried first with Cancel and then with OK, and reset-all is
 * checked both on screen and after a restart.
 */
package de.lorlenia.picory;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import de.lorlenia.picory.gui.Highscores_Activity;

import org.junit.Test;

public class HighscoresTest extends AppTest {

    /**
     * Joins the four score texts in the order simple, medium, hard, random, each followed by '|',
     * so one string comparison checks every row.
     */
    private static String shown(Highscores_Activity scores) {
        StringBuilder rows = new StringBuilder();
        for (int id : new int[] {R.id.tv_diff_simple, R.id.tv_diff_medium, R.id.tv_diff_hard, R.id.tv_hs_random}) {
            rows.append(((TextView) scores.findViewById(id)).getText()).append('|');
        }
        return rows.toString();
    }

    /**
     * Stores a different value under each key (3, 5, 7 and 20), so a row that shows another key's
     * value, or misses its reset, stands out.
     */
    private void store() {
        prefs().edit().putInt("HIGHSCORE_LEVEL_0", 3).putInt("HIGHSCORE_LEVEL_1", 5)
                .putInt("HIGHSCORE_LEVEL_2", 7).putInt("HIGHSCORE", 20).commit();
    }

    @Test
    public void scoresAreShownAndResetAfterAsking() {
        store();
        Highscores_Activity scores = start(Highscores_Activity.class);
        assertEquals("Level 3|Level 5|Level 7|20 moves|", shown(scores));

        // resets and keys pair up by index: resets[i] must clear keys[i].
        int[] resets = {R.id.btn_reset_simple, R.id.btn_reset_medium, R.id.btn_reset_hard, R.id.btn_reset_random};
        String[] keys = {"HIGHSCORE_LEVEL_0", "HIGHSCORE_LEVEL_1", "HIGHSCORE_LEVEL_2", "HIGHSCORE"};
        for (int i = 0; i < resets.length; i++) {
            int stored = prefs().getInt(keys[i], 0);
            scores.findViewById(resets[i]).performClick();
            // Cancel must leave the stored value as it was.
            answer(AlertDialog.BUTTON_NEGATIVE);
            assertEquals(stored, prefs().getInt(keys[i], 0));
            scores.findViewById(resets[i]).performClick();
            answer(AlertDialog.BUTTON_POSITIVE);
            // The default of -1 makes a removed key fail here rather than pass as 0.
            assertEquals(0, prefs().getInt(keys[i], -1));
        }
        assertEquals("Level 0|Level 0|Level 0|0 moves|", shown(scores));

        store();
        // A new screen is started because the values were stored again after the first screen had
        // already shown zeros.
        scores = start(Highscores_Activity.class);
        scores.findViewById(R.id.btn_reset_all).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Level 0|Level 0|Level 0|0 moves|", shown(scores));
        // Restarting the screen shows that reset-all wrote the zeros to the preferences, not only
        // to the views.
        assertEquals("Level 0|Level 0|Level 0|0 moves|", shown(start(Highscores_Activity.class)));
    }
}
