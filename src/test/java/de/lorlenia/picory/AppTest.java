package de.lorlenia.picory;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import de.lorlenia.picory.models.MemoryButton;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app's screens as Android joins them. Only the device's part is played here: the
 * storage permission, small real pictures and the MediaStore rows that point at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Background tasks run at once, so a screen is loaded when it has started
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("GAME", Context.MODE_PRIVATE);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void passTime(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    /** The intent of the screen that {@code from} opened last, or null. */
    protected static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen that {@code from} started, as Android would. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = next(from);
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    /** The other card that shows the same picture as {@code card}. */
    protected static MemoryButton twin(List<MemoryButton> cards, MemoryButton card) {
        for (MemoryButton other : cards) {
            if (other != card && other.getContent() == card.getContent()) {
                return other;
            }
        }
        return null;
    }

    /** Turns up every pair that is still open to play. */
    protected static void playAll(List<MemoryButton> cards) {
        for (MemoryButton card : cards) {
            if (!card.isButtonFix()) {
                MemoryButton pair = twin(cards, card);
                card.getButton().performClick();
                pair.getButton().performClick();
            }
        }
    }

    /** Back on a game screen: Cancel stays, OK leaves. Returns what OK opens. */
    protected static String back(Activity game) {
        game.onBackPressed();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNull(next(game));
        game.onBackPressed();
        answer(AlertDialog.BUTTON_POSITIVE);
        return next(game).getComponent().getClassName();
    }

    /** Writes a small real JPEG picture, its colour set by {@code n}. */
    protected static void picture(OutputStream out, int n) throws Exception {
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(n * 20 % 256, 255 - n * 20 % 256, n * 60 % 256));
        graphics.fillRect(0, 0, 16, 12);
        ImageIO.write(image, "jpg", out);
        out.close();
    }

    /** Pictures taken on the device: each is added to the MediaStore, which lists it. */
    protected List<Uri> gallery(int count) throws Exception {
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            picture(app.getContentResolver().openOutputStream(uri), i);
            uris.add(uri);
        }
        return uris;
    }

    /** A saved set, as the app writes it: a folder "title{...}" of 12 pictures. */
    protected File savedSet(String title) throws Exception {
        File folder = new File(app.getExternalFilesDir(null), title + "{1}");
        folder.mkdirs();
        for (int i = 0; i < 12; i++) {
            picture(new FileOutputStream(new File(folder, i + ".jpg")), i);
        }
        return folder;
    }
}
