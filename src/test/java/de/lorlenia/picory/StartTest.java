/*
 * Starts the app through the launch intent the package manager reports, prints the visible start
 * buttons and the difficulty label, and checks that a fresh install offers a new picture game, the
 * saved sets and a level start at Medium difficulty.
 */
package de.lorlenia.picory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and prints what its start screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensStartScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The intent is null unless the manifest declares a launcher activity.
        assertNotNull(launch);
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(launcher, launch).setup().get();

        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.btn_start_app, R.id.btn_my_sets, R.id.btn_start_level, R.id.btn_resume_level}) {
            Button button = start.findViewById(id);
            // Only visible buttons are recorded, so the resume button, hidden on a fresh start, is
            // left out.
            if (button.getVisibility() == View.VISIBLE) {
                shown.append('[').append(button.getText()).append("] ");
            }
        }
        String difficulty = ((TextView) start.findViewById(R.id.btn_difficulty)).getText().toString();
        System.out.println("Start screen: " + shown + "< " + difficulty + " >");

        assertEquals("[New picture game] [My sets] [Start level] ", shown.toString());
        assertEquals("Medium", difficulty);
    }
}
