/*
 * Checks the game rules and the picture helpers directly: dealing numbered pairs, reading a memory
 * set folder, grid size and time limit per difficulty and level, comparing scores, fitting
 * pictures into a box and cropping them square. Native graphics mode lets BitmapFactory and Bitmap
 * work on real pixels, which the size and crop checks need.
 */
package de.lorlenia.picory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.lorlenia.picory.gui.MemoryGameActivity;
import de.lorlenia.picory.gui.SimpleGameFragment;
import de.lorlenia.picory.gui.SimpleMemoryGameActivity;
import de.lorlenia.picory.gui.WinActivity;
import de.lorlenia.picory.logic.MemoryGameListener;
import de.lorlenia.picory.models.MemoryButton;
import de.lorlenia.picory.models.MemorySet;
import de.lorlenia.picory.util.ImageUtils;
import de.lorlenia.picory.util.MemoryBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest extends AppTest {

    @Test
    public void memoryBuilderDealsPairs() {
        // A 3 x 4 grid deals the numbers 1 to 6 twice each, in order and unshuffled.
        assertEquals(Arrays.asList(1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6), new MemoryBuilder(3, 4).getNumbers());
        // A 4 x 6 grid has 24 cards, and the highest number, 12, appears twice.
        ArrayList<Integer> large = new MemoryBuilder(4, 6).getNumbers();
        assertEquals(24, large.size());
        assertEquals(2, Collections.frequency(large, 12));
        // An odd count of 3 deals 1, 1, 2, so the last number appears only once.
        assertEquals(Arrays.asList(1, 1, 2), new MemoryBuilder(3, 1).getNumbers());
    }

    @Test
    public void memorySetTitleAndPicturePaths() throws Exception {
        File folder = savedSet("My {Zoo}");
        MemorySet set = new MemorySet(folder.getAbsolutePath());
        // The title is the folder name as given, braces included.
        assertEquals("My {Zoo}", set.getTitle());
        assertEquals(12, set.getPicturePaths().length);
        assertEquals(folder, set.getPicturePaths()[0].getParentFile());

        // The second constructor fills a twelve-slot array from the given copies and leaves the
        // rest null.
        ArrayList<File> copies = new ArrayList<>(Arrays.asList(new File("0jpg"), new File("1jpg")));
        File[] paths = new MemorySet(folder.getParent(), copies).getPicturePaths();
        assertEquals(12, paths.length);
        assertEquals(new File("1jpg"), paths[1]);
        assertNull(paths[2]);
        // A folder that does not exist gives twelve nulls rather than an exception.
        assertArrayEquals(new File[12], new MemorySet(new File(folder, "gone{1}").getPath()).getPicturePaths());
    }

    @Test
    public void gridAndTimeFollowDifficultyAndLevel() throws Exception {
        savedSet("Sea");
        // difficulty, level, cards, seconds
        int[][] games = {{0, 14, 12, 24}, {0, 15, 20, 90}, {0, 16, 20, 46}, {0, 26, 20, 5},
            {1, 4, 12, 36}, {1, 5, 20, 82}, {1, 12, 20, 86}, {1, 13, 24, 83}, {1, 33, 24, 23},
            {2, 1, 20, 64}, {2, 10, 24, 46}, {2, 13, 24, 60}, {2, 30, 24, 26}};
        // Each row sets the difficulty, starts the level and checks the card count and the timer's
        // maximum; for example difficulty 0, level 15 gives 20 cards and 90 seconds.
        for (int[] game : games) {
            prefs().edit().putInt("DIFFICULTY", game[0]).commit();
            SimpleMemoryGameActivity screen = start(SimpleMemoryGameActivity.class,
                    new Intent(app, SimpleMemoryGameActivity.class).putExtra("level", game[1]));
            SimpleGameFragment fragment = (SimpleGameFragment) screen.getSupportFragmentManager().findFragmentById(R.id.cards_view);
            String which = Arrays.toString(game);
            assertEquals(which, game[2], fragment.getButtons().size());
            assertEquals(which, game[3], ((ProgressBar) screen.findViewById(R.id.pb_time)).getMax());
        }
    }

    @Test
    public void fewerMovesAndHigherLevelsAreBetter() {
        MemoryGameActivity game = start(MemoryGameActivity.class,
                new Intent(app, MemoryGameActivity.class).putExtra("path", "emptyPath"));
        View toggle = game.findViewById(R.id.btn_toggle_sound);
        // The sound toggle's click listener is the game's MemoryGameListener, which gives the test
        // a way to call compareScore.
        MemoryGameListener listener = (MemoryGameListener) shadowOf(toggle).getOnClickListener();
        // After 13, 15 and 9 moves the stored best is 9: fewer moves win, and 15 does not replace
        // 13.
        for (int moves : new int[] {13, 15, 9}) {
            listener.compareScore(moves);
        }
        assertEquals(9, prefs().getInt("HIGHSCORE", 0));

        // With the level highscore at 5, level 4 is not a new best and level 8 is; level 8 stores
        // 7, one less than the level.
        prefs().edit().putInt("HIGHSCORE_LEVEL_1", 5).commit();
        for (int level : new int[] {4, 8}) {
            WinActivity win = start(WinActivity.class, new Intent(app, WinActivity.class).putExtra("level", level));
            assertEquals(level == 8, "New highscore!".equals(((TextView) win.findViewById(R.id.tv_win)).getText().toString()));
        }
        assertEquals(7, prefs().getInt("HIGHSCORE_LEVEL_1", 0));
    }

    /**
     * Writes a black JPEG of the given size to a temp file.
     */
    private static File image(int width, int height) throws Exception {
        File file = File.createTempFile("picture", ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Reads only the stored dimensions, without decoding pixels.
     */
    private static int[] size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[] {options.outWidth, options.outHeight};
    }

    @Test
    public void imageUtilsFitPicturesIntoTheirBox() throws Exception {
        File out = File.createTempFile("copy", ".jpg");
        // Rows are input width and height, then expected output: 3000 x 4000 becomes 1080 x 1440,
        // 1000 x 4000 becomes 480 x 1920, 4000 x 1000 becomes 1080 x 270, and 600 x 800 stays as
        // it is because smaller pictures are not enlarged.
        int[][] sizes = {{3000, 4000, 1080, 1440}, {1000, 4000, 480, 1920}, {4000, 1000, 1080, 270}, {600, 800, 600, 800}};
        for (int[] size : sizes) {
            assertTrue(ImageUtils.getInstant().saveCompressedBitmap(image(size[0], size[1]).getPath(), out.getPath(), 10));
            assertArrayEquals(Arrays.toString(size), new int[] {size[2], size[3]}, size(out));
        }
        Bitmap preview = ImageUtils.getInstant().getCompressedBitmap(image(4000, 3000).getPath());
        assertArrayEquals(new int[] {1080, 810}, new int[] {preview.getWidth(), preview.getHeight()});

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Rows are source size, target size and expected sample size: 4000 x 3000 into 1080 x 810
        // gives 4, 100 x 100 into 200 x 200 gives 1, and 3000 x 1000 into 1000 x 1000 gives 2.
        int[][] samples = {{4000, 3000, 1080, 810, 4}, {100, 100, 200, 200, 1}, {3000, 1000, 1000, 1000, 2}};
        for (int[] sample : samples) {
            options.outWidth = sample[0];
            options.outHeight = sample[1];
            assertEquals(Arrays.toString(sample), sample[4], ImageUtils.calculateInSampleSize(options, sample[2], sample[3]));
        }
    }

    @Test
    public void imageUtilsReportPicturesTheyCannotCopy() throws Exception {
        File out = File.createTempFile("copy", ".jpg");
        File empty = File.createTempFile("broken", ".jpg");
        // An empty source file and a target inside a directory that does not exist both return
        // false instead of throwing.
        assertFalse(ImageUtils.getInstant().saveCompressedBitmap(empty.getPath(), out.getPath(), 10));
        File missing = new File(out.getPath() + ".d", "0.jpg");
        assertFalse(ImageUtils.getInstant().saveCompressedBitmap(image(40, 30).getPath(), missing.getPath(), 10));
    }

    @Test
    public void memoryButtonCropsTheCentreSquare() {
        Bitmap tall = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.RED);
        // Rows 50 to 349 of the 300 x 400 bitmap are blue, exactly the centred 300 x 300 square;
        // the red rows lie above and below it.
        for (int y = 50; y < 350; y++) {
            for (int x = 0; x < 300; x++) {
                tall.setPixel(x, y, Color.BLUE);
            }
        }
        // Both crops give 300 x 300 with blue corners, so the crop is centred and a minimum of 200
        // does not shrink a larger picture.
        for (Bitmap square : new Bitmap[] {MemoryButton.cropToSquare(tall), MemoryButton.cropToSquare(tall, 200)}) {
            assertArrayEquals(new int[] {300, 300}, new int[] {square.getWidth(), square.getHeight()});
            assertEquals(Color.BLUE, square.getPixel(0, 0));
            assertEquals(Color.BLUE, square.getPixel(299, 299));
        }
        // A 100 x 50 bitmap with a minimum of 200 comes out 200 x 200, so small pictures are
        // enlarged.
        Bitmap small = MemoryButton.cropToSquare(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 200);
        assertArrayEquals(new int[] {200, 200}, new int[] {small.getWidth(), small.getHeight()});
    }
}
