package de.lorlenia.picory.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;

import de.lorlenia.picory.R;
import de.lorlenia.picory.gui.ChoosePicturesActivity;
import de.lorlenia.picory.gui.MyMemorysetsActivity;
import de.lorlenia.picory.models.MemoryButton;
import de.lorlenia.picory.util.ImageUtils;

import java.io.File;

/**
 * Lets the user pick the 12 pictures of a new memory set from the gallery and saves the set as a
 * folder "name{time in ms}". All lasting state is kept by the ChoosePicturesActivity, because a new
 * listener handles each activity result.
 */
public class ChoosePicturesListener implements View.OnClickListener {

    private ChoosePicturesActivity choosePicturesActivity;

    public ChoosePicturesListener(ChoosePicturesActivity choosePicturesActivity) {

        this.choosePicturesActivity = choosePicturesActivity;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_save) {
            // Ask for the name of the set
            final EditText et_name = new EditText(choosePicturesActivity);
            AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(choosePicturesActivity,
                    android.R.style.Theme_Holo_Dialog)).create();
            alertDialog.setTitle(choosePicturesActivity.getString(R.string.set_name));
            alertDialog.setView(et_name);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, choosePicturesActivity.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, choosePicturesActivity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveMemoryset(et_name.getText().toString());
                        }
                    });
            alertDialog.show();
        } else {
            // The index of the picture button is the request code, so the result finds its slot
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            choosePicturesActivity.startActivityForResult(intent, choosePicturesActivity.getImageButtons().indexOf(v));
        }
    }

    // takes the picture, which the user has picked for the slot requestCode
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = choosePicturesActivity.getContentResolver().query(data.getData(), projection, null, null, null);
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        cursor.close();

        // A picture that can't be decoded leaves the slot as it was
        Bitmap compressed = ImageUtils.getInstant().getCompressedBitmap(path);
        if (compressed == null) {
            return;
        }
        choosePicturesActivity.getFilepaths()[requestCode] = path;

        // Show a square preview of the picture in its slot
        Bitmap bitmap = MemoryButton.cropToSquare(compressed);
        choosePicturesActivity.getBitmaps()[requestCode] = bitmap;
        choosePicturesActivity.getImageButtons().get(requestCode).setImageBitmap(bitmap);

        // The set can be saved once all pictures are chosen
        for (String filepath : choosePicturesActivity.getFilepaths()) {
            if (filepath == null) {
                return;
            }
        }
        choosePicturesActivity.findViewById(R.id.btn_save).setEnabled(true);
    }

    // writes a compressed copy of every picture into the new folder of the set
    private void saveMemoryset(String name) {

        File folder = new File(choosePicturesActivity.getExternalFilesDir(null),
                name + "{" + System.currentTimeMillis() + "}");
        folder.mkdirs();

        String[] filepaths = choosePicturesActivity.getFilepaths();
        for (int i = 0; i < filepaths.length; i++) {
            ImageUtils.getInstant().saveCompressedBitmap(filepaths[i], new File(folder, i + ".jpg").getAbsolutePath(), 10);
        }

        Intent intent = new Intent(choosePicturesActivity, MyMemorysetsActivity.class);
        choosePicturesActivity.startActivity(intent);
    }
}
