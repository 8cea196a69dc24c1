/*
 * Drives the gallery picture game and the screens around it under Robolectric: starting it from
 * the main screen, copying gallery pictures into the cache, counting moves, turning missed cards
 * back, storing the best score, the win screen, the storage permission prompt, the loading dialog,
 * scaled card pictures, the sound toggle and the back key. Each test seeds the gallery or a saved
 * set through the AppTest helpers, then reads the visible text, card states and shared preferences
 * to check the outcome.
 */
package de.lorlenia.picory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import de.lorlenia.picory.gui.MainActivity;
import de.lorlenia.picory.gui.MemoryGameActivity;
import de.lorlenia.picory.gui.MyMemorysetsActivity;
import de.lorlenia.picory.gui.WinActivity;
import de.lorlenia.picory.models.MemoryButton;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class PictureGameTest extends AppTest {

    /**
     * Clicks the start button on MainActivity and casts the activity that follows to
     * MemoryGameActivity, so the cast fails with a ClassCastException if that button ever leads to
     * another screen.
     */
    private MemoryGameActivity galleryGame() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.btn_start_app).performClick();
        return (MemoryGameActivity) follow(main);
    }

    /**
     * Reads the move counter as shown, for example "Highscore: 1/XX" after one pair of flips.
     */
    private static String counter(MemoryGameActivity game) {
        return ((TextView) game.findViewById(R.id.tv_count)).getText().toString();
    }

    @Test
    public void galleryGameIsPlayedToTheWin() throws Exception {
        gallery(15);
        MemoryGameActivity game = galleryGame();
        List<MemoryButton> cards = game.getButtons();
        Set<String> copies = new HashSet<>();
        // Every picture of the set must be a copy directly inside the game's cache directory, not
        // the gallery file itself.
        for (File copy : game.getMemorySet().getPicturePaths()) {
            assertEquals(game.getCacheDir(), copy.getParentFile());
            copies.add(copy.getName());
        }
        // Fifteen gallery pictures still give exactly twelve distinct copy names, so the game
        // takes twelve; the HashSet drops repeated names, so a duplicated copy would lower this
        // count.
        assertEquals(12, copies.size());

        // a miss: both cards turn back after 1.5 s
        MemoryButton first = cards.get(0);
        // If card 1 is the twin of card 0, card 2 is used instead, so the two flipped cards never
        // match.
        MemoryButton miss = cards.get(cards.get(1) == twin(cards, first) ? 2 : 1);
        first.getButton().performClick();
        miss.getButton().performClick();
        // Two flips make one move.
        assertEquals("Highscore: 1/XX", counter(game));
        // At 1400 ms the unmatched card is still face up (state 1); after another 200 ms, 1600 ms
        // in all, both states must be 0.
        passTime(1400);
        assertEquals(1, miss.getButtonState());
        passTime(200);
        assertEquals(0, first.getButtonState() + miss.getButtonState());

        playAll(cards);
        // 13 is the one miss plus one move for each of the twelve pairs, so playAll must not miss.
        assertEquals("Highscore: 13/XX", counter(game));
        assertEquals(13, prefs().getInt("HIGHSCORE", 0));

        WinActivity win = (WinActivity) follow(game);
        assertEquals("Moves: 13", ((TextView) win.findViewById(R.id.tv_win_seconds)).getText().toString());
        // A picture game win must leave the level highscore at its default of 0.
        assertEquals(0, prefs().getInt("HIGHSCORE_LEVEL_1", 0));
        win.findViewById(R.id.btn_win).performClick();
        Intent again = next(win);
        assertEquals(MemoryGameActivity.class.getName(), again.getComponent().getClassName());
        // The replay button starts the gallery game again with the "emptyPath" extra, the same
        // extra the loading-dialog test uses.
        assertEquals("emptyPath", again.getStringExtra("path"));
    }

    @Test
    public void fewerThanTwelveGalleryPicturesToastOnTap() throws Exception {
        // Eleven is one under the twelve pictures a set needs, so no set is built and a tap only
        // shows a toast.
        gallery(11);
        MemoryGameActivity game = galleryGame();
        assertNull(game.getMemorySet());
        game.getButtons().get(0).getButton().performClick();
        assertEquals("Not enough images in your gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantingTheStoragePermissionLoadsTheGame() throws Exception {
        gallery(12);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MemoryGameActivity game = galleryGame();
        // With the permission denied the set stays null until the prompt is answered.
        assertNull(game.getMemorySet());
        // the user grants it in the system prompt
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Loading finishes only once idle has run, so the set is checked after it.
        idle();
        assertEquals(12, game.getMemorySet().getPicturePaths().length);
    }

    @Test
    public void leavingWhileLoadingClosesTheLoadingDialog() throws Exception {
        gallery(12);
        List<Runnable> loading = new ArrayList<>();
        // AsyncTask work is collected in the list instead of being run, so the game stays in its
        // loading state with the dialog showing.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        ActivityController<MemoryGameActivity> game = Robolectric.buildActivity(MemoryGameActivity.class,
                new Intent(app, MemoryGameActivity.class).putExtra("path", "emptyPath")).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Destroying the activity while loading must dismiss the dialog.
        game.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        // The queued load then runs against the destroyed activity and must finish without
        // throwing.
        loading.get(0).run();
        idle();
    }

    /**
     * Finds the card whose content number names the given file, or returns null if no card does.
     */
    private static MemoryButton card(MemoryGameActivity game, String picture) {
        for (MemoryButton card : game.getButtons()) {
            // Content numbers start at 1, so content 1 maps to index 0 of the picture paths.
            if (game.getMemorySet().getPicturePaths()[card.getContent() - 1].getName().equals(picture)) {
                return card;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardsShowBigPhotosSmallAndSkipBrokenOnes() throws Exception {
        File set = savedSet("Sea");
        // A large 2400 x 1800 photo next to a zero-byte file that cannot be decoded.
        ImageIO.write(new BufferedImage(2400, 1800, BufferedImage.TYPE_INT_RGB), "jpg", new File(set, "0.jpg"));
        new FileOutputStream(new File(set, "1.jpg")).close();
        MemoryGameActivity game = start(MemoryGameActivity.class,
                new Intent(app, MemoryGameActivity.class).putExtra("path", set.getAbsolutePath()));
        MemoryButton photo = card(game, "0.jpg");
        photo.getButton().performClick();
        // One second is allowed for the picture to load before its bitmap is read.
        passTime(1000);
        int width = ((BitmapDrawable) photo.getButton().getDrawable()).getBitmap().getWidth();
        // The bitmap must be narrower than twice the card, so the 2400 px photo is scaled down
        // before it is shown.
        assertTrue(width + " for a card of " + photo.getButton().getWidth(), width < 2 * photo.getButton().getWidth());

        card(game, "1.jpg").getButton().performClick();
        // Flipping the broken picture still counts, giving one move after the two flips.
        assertEquals("Highscore: 1/XX", counter(game));
    }

    @Test
    public void pictureModeWinLeavesLevelHighscoresAlone() {
        // as MemoryGameListener ends a game: -1 a plain win, -2 a new best
        for (int level : new int[] {-1, -2}) {
            // Level -1 or -2 marks a picture game end; the path points at the app's external files
            // directory.
            Intent intent = new Intent(app, WinActivity.class).putExtra("level", level)
                    .putExtra("all_seconds", 14).putExtra("path", app.getExternalFilesDir(null).getAbsolutePath());
            WinActivity win = start(WinActivity.class, intent);
            TextView title = win.findViewById(R.id.tv_win);
            // Only -2 shows "New highscore!" and hides the dolphin image.
            assertEquals(level == -2, "New highscore!".equals(title.getText().toString()));
            assertEquals(level == -2 ? View.GONE : View.VISIBLE, win.findViewById(R.id.iv_dolphine).getVisibility());
        }
        // Neither picture game end may write the level highscore.
        assertEquals(0, prefs().getInt("HIGHSCORE_LEVEL_1", 0));
    }

    @Test
    public void soundToggleFlipsSoundAndIcon() throws Exception {
        gallery(12);
        MemoryGameActivity game = galleryGame();
        View toggle = game.findViewById(R.id.btn_toggle_sound);
        toggle.performClick();
        // Each getBoolean default is the opposite of the expected value, so a missing key fails
        // the assertion.
        assertEquals(false, prefs().getBoolean("SOUND", true));
        assertEquals(R.drawable.ic_volume_off_black_24dp, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        assertEquals(true, prefs().getBoolean("SOUND", false));
        assertEquals(R.drawable.ic_volume_up_black_24dp, shadowOf(toggle.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backAsksFirst() throws Exception {
        gallery(12);
        // From a gallery game the back key reaches MainActivity, from a saved set
        // MyMemorysetsActivity.
        assertEquals(MainActivity.class.getName(), back(galleryGame()));
        File set = savedSet("Sea");
        MemoryGameActivity game = start(MemoryGameActivity.class,
                new Intent(app, MemoryGameActivity.class).putExtra("path", set.getAbsolutePath()));
        assertEquals(MyMemorysetsActivity.class.getName(), back(game));
        // a gallery game without the app's storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertEquals(MainActivity.class.getName(), back(galleryGame()));
    }
}
