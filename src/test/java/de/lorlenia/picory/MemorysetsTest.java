/*
 * Covers the memory-set screens: listing the sets saved in the app's external files directory,
 * playing, deleting, and creating a set from twelve gallery pictures, plus the back key of both
 * screens. Sets come either from savedSet or from the MediaStore rows written by gallery. Picks
 * are answered through ShadowActivity.receiveResult, as the gallery app would answer them. A set
 * is a folder named title{...} holding 0.jpg to 11.jpg, and the list shows "Sea{1}" as "Sea".
 */
package de.lorlenia.picory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.lorlenia.picory.gui.ChoosePicturesActivity;
import de.lorlenia.picory.gui.MainActivity;
import de.lorlenia.picory.gui.MemoryGameActivity;
import de.lorlenia.picory.gui.MyMemorysetsActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MemorysetsTest extends AppTest {

    /**
     * The RecyclerView whose rows are the saved sets.
     */
    private static RecyclerView list(MyMemorysetsActivity sets) {
        return sets.findViewById(R.id.rv_memorysets);
    }

    /**
     * Reads the title text of the row at position row among the list's child views.
     */
    private static String title(MyMemorysetsActivity sets, int row) {
        return ((TextView) list(sets).getChildAt(row).findViewById(R.id.lv_item_title)).getText().toString();
    }

    @Test
    public void setsAreListedAndPlayed() throws Exception {
        // Before any set exists, the empty hint is shown.
        assertEquals("No sets yet: tap + to create one.",
                ((TextView) start(MyMemorysetsActivity.class).findViewById(R.id.tv_no_sets_yet)).getText().toString());

        File sea = savedSet("Sea");
        MyMemorysetsActivity sets = start(MyMemorysetsActivity.class);
        assertEquals(1, list(sets).getChildCount());
        assertEquals("Sea", title(sets, 0));
        // The view for the twelfth picture holds a bitmap, so the row has loaded the pictures from
        // the folder.
        ImageView preview = list(sets).getChildAt(0).findViewById(R.id.lv_item_picture12);
        assertTrue(preview.getDrawable() instanceof BitmapDrawable);

        // Tapping a row opens the game for that folder, with all 12 picture paths.
        list(sets).getChildAt(0).performClick();
        MemoryGameActivity game = (MemoryGameActivity) follow(sets);
        assertEquals(sea, game.getMemorySet());
        assertEquals(12, game.getMemorySet().getPicturePaths().length);
    }

    @Test
    public void unavailableStorageListsNoSets() {
        // An unknown storage state makes the screen show the empty hint, the same as having no
        // sets.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertEquals("No sets yet: tap + to create one.",
                ((TextView) start(MyMemorysetsActivity.class).findViewById(R.id.tv_no_sets_yet)).getText().toString());
    }

    @Test
    public void recycledRowShowsOnlyItsOwnSet() throws Exception {
        savedSet("Sea");
        // An empty folder that follows the naming rule sits beside Sea, so one row has pictures
        // and one has none.
        new File(app.getExternalFilesDir(null), "Empty{2}").mkdirs();
        MyMemorysetsActivity sets = start(MyMemorysetsActivity.class);
        // The order of the rows is not fixed, so the Sea row is found by its title.
        int sea = title(sets, 0).equals("Sea") ? 0 : 1;
        RecyclerView.ViewHolder row = list(sets).getChildViewHolder(list(sets).getChildAt(sea));
        // Binding the Sea row's holder to the empty set must clear all twelve pictures it showed.
        // Tapping the row afterwards must open nothing.
        list(sets).getAdapter().bindViewHolder(row, 1 - sea);
        for (int i = 1; i <= 12; i++) {
            // The twelve picture views are looked up by the names lv_item_picture1 to
            // lv_item_picture12.
            int id = app.getResources().getIdentifier("lv_item_picture" + i, "id", app.getPackageName());
            assertNull(((ImageView) row.itemView.findViewById(id)).getDrawable());
        }
        row.itemView.performClick();
        assertNull(next(sets));
    }

    @Test
    public void setIsDeletedOnlyAfterYes() throws Exception {
        File sea = savedSet("Sea");
        MyMemorysetsActivity sets = start(MyMemorysetsActivity.class);
        // The long-press menu is used twice: first answered with No, after which the set must
        // still exist, then with Yes.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertTrue(sea.exists());
            assertEquals(1, list(sets).getChildCount());
            list(sets).getChildAt(0).performLongClick();
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            // The first item of the long-press menu is the delete entry.
            assertEquals("Löschen", ((MenuItem) menu.getListView().getAdapter().getItem(0)).getTitle());
            shadowOf(menu).clickOnItem(0);
            answer(button);
        }
        // After Yes, the folder is gone from storage and the list is empty.
        assertFalse(sea.exists());
        assertEquals(0, list(sets).getChildCount());
    }

    @Test
    public void setIsCreatedFromTwelveGalleryPictures() throws Exception {
        List<Uri> pictures = gallery(12);
        MyMemorysetsActivity empty = start(MyMemorysetsActivity.class);
        empty.findViewById(R.id.btn_add_memoryset).performClick();
        ChoosePicturesActivity choose = (ChoosePicturesActivity) follow(empty);
        ShadowActivity device = shadowOf(choose);
        // a cancelled pick changes nothing
        choose.getImageButtons().get(0).performClick();
        // The cancel is answered with RESULT_CANCELED and no data intent, so the listener must
        // return before it reads the data.
        device.receiveResult(device.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, choose.getFilepaths()[0]);
        for (int i = 0; i < 12; i++) {
            // The save button stays disabled until every slot has a path. Each pick must ask for
            // the MediaStore image list.
            assertFalse(choose.findViewById(R.id.btn_save).isEnabled());
            choose.getImageButtons().get(i).performClick();
            Intent pick = device.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
            // Each answer carries the MediaStore URI of picture i, and the slot then shows its
            // cropped bitmap.
            device.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictures.get(i)));
            assertTrue(choose.getImageButtons().get(i).getDrawable() instanceof BitmapDrawable);
        }
        assertTrue(choose.findViewById(R.id.btn_save).isEnabled());

        // Save asks for a name in a dialog whose view is an EditText, and OK writes the set.
        choose.findViewById(R.id.btn_save).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Zoo");
        answer(AlertDialog.BUTTON_POSITIVE);
        File[] folders = app.getExternalFilesDir(null).listFiles();
        assertEquals(1, folders.length);
        // The folder is named after the input followed by a brace, and it holds one file for each
        // of the 12 pictures.
        assertTrue(folders[0].getName().startsWith("Zoo{"));
        assertEquals(12, folders[0].list().length);

        // Saving ends by opening the set list, which shows the new set by its title.
        MyMemorysetsActivity sets = (MyMemorysetsActivity) follow(choose);
        assertEquals("Zoo", title(sets, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brokenPictureLeavesItsSlotEmpty() throws Exception {
        Uri broken = gallery(1).get(0);
        // Mode "wt" truncates the stored JPEG and writes plain text in its place.
        OutputStream out = app.getContentResolver().openOutputStream(broken, "wt");
        out.write("no picture".getBytes());
        out.close();
        ChoosePicturesActivity choose = start(ChoosePicturesActivity.class);
        ShadowActivity device = shadowOf(choose);
        ImageView slot = choose.getImageButtons().get(0);
        // The slot's drawable from before the pick is kept, so the test can check it is the very
        // same object afterwards.
        Drawable empty = slot.getDrawable();
        slot.performClick();
        device.receiveResult(device.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(broken));
        // A picture that cannot be decoded leaves both the slot's path and its drawable as they
        // were.
        assertNull(choose.getFilepaths()[0]);
        assertSame(empty, slot.getDrawable());
    }

    @Test
    public void backOpensTheScreenAbove() throws Exception {
        ChoosePicturesActivity choose = start(ChoosePicturesActivity.class);
        choose.onBackPressed();
        // Back on the picking screen opens the set list, and back on the set list opens the main
        // screen.
        assertEquals(MyMemorysetsActivity.class.getName(), next(choose).getComponent().getClassName());
        MyMemorysetsActivity sets = start(MyMemorysetsActivity.class);
        sets.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(sets).getComponent().getClassName());
    }
}
