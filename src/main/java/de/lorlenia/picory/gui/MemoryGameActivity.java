/*
 * Runs the picture memory game screen. It binds 24 square image buttons, a new-game button and a
 * sound toggle to one MemoryGameListener, then fills the buttons with a MemorySet loaded off the
 * UI thread. The "path" extra selects the source: a saved set's path is loaded directly, while the
 * "emptyPath" marker makes the task pick 12 distinct random images from the device media store. It
 * then writes compressed copies to the cache directory and builds a new set rooted at the app's
 * external files directory. Loading starts when the storage permission is granted, at once or
 * from the system prompt, and the buttons receive their set only once the task has run.
 */
package de.lorlenia.picory.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.lorlenia.picory.R;
import de.lorlenia.picory.logic.MemoryGameListener;
import de.lorlenia.picory.models.MemoryButton;
import de.lorlenia.picory.models.MemorySet;
import de.lorlenia.picory.util.ImageUtils;
import de.lorlenia.picory.util.PermissionCollection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class MemoryGameActivity extends AppCompatActivity {

    // MemorySet Elements
    private ArrayList<MemoryButton> buttons;
    /**
     * Null until LoadViewTask assigns it; it stays null if a new set is requested and fewer than
     * 12 images are found.
     */
    private MemorySet memorySet;
    /**
     * Starts as the "path" extra. For a new set it is replaced with the external files directory
     * path, and onBackPressed compares against that path to tell a new set from a saved one.
     */
    private String filepath;
    private File externalStorageDirectory;

    // GUI Elements
    private Button buttonNeu;
    private MemoryGameListener memoryActivityListener;
    private ToggleButton toggleButton;

    // Other Elements
    private ProgressDialog progressDialog;
    private PermissionCollection permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_game);
        filepath = getIntent().getStringExtra("path");
        externalStorageDirectory = getExternalFilesDir(null);

        getSupportActionBar().hide();

        // Initialize the buttons
        buttonNeu = findViewById(R.id.buttonNeu);
        buttonNeu.setVisibility(View.INVISIBLE);
        buttons = new ArrayList<>();
        // Must run before the listener loop below, which walks the list this call fills.
        genereateButtonReferences();

        // One listener instance, constructed with this activity, handles every card, the new-game
        // button and the sound toggle.
        memoryActivityListener = new MemoryGameListener(this);

        for (MemoryButton button : buttons) {
            button.getButton().setOnClickListener(memoryActivityListener);
        }
        buttonNeu.setOnClickListener(memoryActivityListener);

        toggleButton = findViewById(R.id.btn_toggle_sound);
        toggleButton.setOnClickListener(memoryActivityListener);

        permissions = new PermissionCollection(this);

        // Without the permission only the request is made here; onRequestPermissionsResult starts
        // LoadViewTask once the user grants it.
        if(!permissions.checkExternalStoragePermission()) {
            permissions.getExternalStoragePermission();
        }
        else {
            new LoadViewTask().execute();
        }
    }

    /**
     * Wraps button1 to button24 in that order. memorySet is still null at this point, so each
     * MemoryButton starts without a set and is given one later by LoadViewTask. The list order
     * follows the layout ids.
     */
    private void genereateButtonReferences() {
        MemoryButton b1 = new MemoryButton(findViewById(R.id.button1), memorySet);
        MemoryButton b2 = new MemoryButton(findViewById(R.id.button2), memorySet);
        MemoryButton b3 = new MemoryButton(findViewById(R.id.button3), memorySet);
        MemoryButton b4 = new MemoryButton(findViewById(R.id.button4), memorySet);
        MemoryButton b5 = new MemoryButton(findViewById(R.id.button5), memorySet);
        MemoryButton b6 = new MemoryButton(findViewById(R.id.button6), memorySet);
        MemoryButton b7 = new MemoryButton(findViewById(R.id.button7), memorySet);
        MemoryButton b8 = new MemoryButton(findViewById(R.id.button8), memorySet);
        MemoryButton b9 = new MemoryButton(findViewById(R.id.button9), memorySet);
        MemoryButton b10 = new MemoryButton(findViewById(R.id.button10), memorySet);
        MemoryButton b11 = new MemoryButton(findViewById(R.id.button11), memorySet);
        MemoryButton b12 = new MemoryButton(findViewById(R.id.button12), memorySet);
        MemoryButton b13 = new MemoryButton(findViewById(R.id.button13), memorySet);
        MemoryButton b14 = new MemoryButton(findViewById(R.id.button14), memorySet);
        MemoryButton b15 = new MemoryButton(findViewById(R.id.button15), memorySet);
        MemoryButton b16 = new MemoryButton(findViewById(R.id.button16), memorySet);
        MemoryButton b17 = new MemoryButton(findViewById(R.id.button17), memorySet);
        MemoryButton b18 = new MemoryButton(findViewById(R.id.button18), memorySet);
        MemoryButton b19 = new MemoryButton(findViewById(R.id.button19), memorySet);
        MemoryButton b20 = new MemoryButton(findViewById(R.id.button20), memorySet);
        MemoryButton b21 = new MemoryButton(findViewById(R.id.button21), memorySet);
        MemoryButton b22 = new MemoryButton(findViewById(R.id.button22), memorySet);
        MemoryButton b23 = new MemoryButton(findViewById(R.id.button23), memorySet);
        MemoryButton b24 = new MemoryButton(findViewById(R.id.button24), memorySet);

        this.buttons.add(b1);
        this.buttons.add(b2);
        this.buttons.add(b3);
        this.buttons.add(b4);
        this.buttons.add(b5);
        this.buttons.add(b6);
        this.buttons.add(b7);
        this.buttons.add(b8);
        this.buttons.add(b9);
        this.buttons.add(b10);
        this.buttons.add(b11);
        this.buttons.add(b12);
        this.buttons.add(b13);
        this.buttons.add(b14);
        this.buttons.add(b15);
        this.buttons.add(b16);
        this.buttons.add(b17);
        this.buttons.add(b18);
        this.buttons.add(b19);
        this.buttons.add(b20);
        this.buttons.add(b21);
        this.buttons.add(b22);
        this.buttons.add(b23);
        this.buttons.add(b24);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.permissions.checkExternalStoragePermission()) {
            new LoadViewTask().execute();
        }
    }

    // Ask the user if he wants to interrupt the game
    @Override
    public void onBackPressed() {
        // Asks before leaving. OK opens the saved-sets list unless this is a gallery game: filepath
        // is then the external files directory path, which a newly built set leaves in it, or still
        // "emptyPath" when no set was built. A gallery game opens the start screen. Cancel only
        // dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog)).create();
        alertDialog.setTitle(getString(R.string.cancel_game));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!filepath.equals("emptyPath") && !filepath.equals(externalStorageDirectory.getAbsolutePath())) {
                    Intent myIntent = new Intent(getApplicationContext(), MyMemorysetsActivity.class);
                    startActivity(myIntent);
                } else {
                    Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(myIntent);
                }

            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        alertDialog.show();
    }

    // Background Task to load the memory buttons
    private class LoadViewTask extends AsyncTask<Void, Integer, Void> {

        // Before the images are loaded, a dialog is shown, that tells the user, that the application loads his images
        @Override
        protected void onPreExecute() {
            // A non-cancelable progress dialog is shown on the UI thread before loading begins;
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(MemoryGameActivity.this, "Loading...", "Loading images, please wait...", false, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                synchronized (this) {
                    // Check the permission for using external storage
                    if (!permissions.checkExternalStoragePermission()) {
                        Toast.makeText(getApplicationContext(), "Please set the permission for the storage to play the game. ", Toast.LENGTH_LONG).show();
                    } else {

                        // Create a new MemorySet, based on the memory_sets, which the user has already created
                        if (!filepath.equals("emptyPath")) {
                            // A saved set is built from its path as passed in the intent.
                            memorySet = new MemorySet(filepath);
                        }

                        // Scan the image folder of the external storage directory
                        else {
                            // Rewritten so the new set is rooted at the external files directory;
                            // onBackPressed depends on this value.
                            filepath = externalStorageDirectory.getAbsolutePath();
                            ArrayList<File> imagesToCopy = new ArrayList<File>();
                            // The source images already chosen, to avoid picking one twice
                            ArrayList<File> selectedImages = new ArrayList<File>();

                            // Read all images from the user
                            String[] projection = {MediaStore.Images.Media.DATA};
                            Uri imageFolderToScan = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            Cursor cursor;

                            // Queries the file path column of the external image store; the loop
                            // below collects every row's path into listOfAllImages.
                            cursor = managedQuery(imageFolderToScan, projection, "", null, "");
                            ArrayList<String> listOfAllImages = new ArrayList<String>();

                            if (cursor.moveToFirst()) {
                                int column_index;
                                column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                do {
                                    listOfAllImages.add(cursor.getString(column_index));
                                } while (cursor.moveToNext());
                            }
                            cursor.close();

                            // The current directory to save temporary images.
                            File currentDir = getCacheDir();
                            Random rand = new Random();
                            int size = listOfAllImages.size();

                            // With fewer than 12 images nothing is copied and memorySet is not
                            // assigned, so the buttons below are given null.
                            if (listOfAllImages.size() >= 12) {

                                // Copy 12 random images from the list
                                for (int i = 0; i < 12; i++) {

                                    // Select a random image from the listOfAllImages list
                                    int searchIndex = rand.nextInt(size);
                                    // The index is drawn from all images, so repeats can occur. If
                                    // the file was already chosen, the else branch decrements i
                                    // and the same slot is drawn again. Example: drawing an
                                    // already used file at slot 4 leaves slot 4 to be filled on
                                    // the next pass.
                                    File f = new File(listOfAllImages.get(searchIndex));

                                    // Save a compressed copy in the cache directory, named by its index: ex. path "2jpg"
                                    if (!selectedImages.contains(f)) {
                                        // The cache file is named by slot, for example slot 2
                                        // becomes "2jpg", so every new game reuses the same 12
                                        // names.
                                        File sourceFile = new File(currentDir, i + "jpg");
                                        try {
                                            sourceFile.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        // Writes a compressed copy of the chosen image into the
                                        // cache file; the set below is built from these copies.
                                        ImageUtils.getInstant().saveCompressedBitmap(
                                                f.getAbsolutePath(),
                                                sourceFile.getAbsolutePath(),
                                                10
                                        );
                                        imagesToCopy.add(sourceFile);
                                        selectedImages.add(f);
                                    } else i--;
                                }

                                // Built with the external files directory as its path and the 12
                                // cache copies in slot order.
                                memorySet = new MemorySet(filepath, imagesToCopy);
                            }
                            currentDir.listFiles();
                        }
                    }

                    // Initialize all buttons
                    for (MemoryButton button : buttons) {
                        // Runs for both sources, and also hands the buttons null when no set was
                        // built.
                        button.setMemorySet(memorySet);
                    }
                }
            } catch (Exception e) {
                // Any failure while loading is only printed; onPostExecute still runs and
                // dismisses the dialog.
                e.printStackTrace();
            }
            return null;
        }

        // After they are loaded the dialog will be closed.
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground returns, whether or not a set was built.
            progressDialog.dismiss();
        }
    }

    // Some getters
    public ArrayList<MemoryButton> getButtons(){
        // The getters let code holding this activity, such as the listener built with it in
        // onCreate, reach the cards, the set and both paths.
        return buttons;
    }

    public MemorySet getMemorySet(){
        return memorySet;
    }

    public String getFilepath(){ return filepath; }

    public File getExternalStorageDirectory(){ return externalStorageDirectory; }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop means leaving the screen ends the game, and it is not resumed later.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A screen left while its images still load takes the loading dialog along
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
