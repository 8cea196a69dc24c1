/*
 * Checks and requests WRITE_EXTERNAL_STORAGE for one activity; both request methods ask for the
 * same permission and differ only in request code, 1 or 2, which the activity's result callback
 * receives.
 */
package de.lorlenia.picory.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class PermissionCollection {
    private AppCompatActivity activity;
    private final int PERMISSION_FOR_THE_STORAGE = 1;
    private final int PERMISSION_FOR_WRITE_EXTERNAL = 2;

    public PermissionCollection(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void getExternalStoragePermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_FOR_THE_STORAGE);
    }

    /**
     * Both check methods test the same permission and give the same answer.
     */
    public boolean checkExternalStoragePermission() {
        return ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean getWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_FOR_WRITE_EXTERNAL);

        // requestPermissions only starts the request, so this reports the state before the user
        // answers.
        return checkWriteExternalStoragePermission();
    }

    public boolean checkWriteExternalStoragePermission() {
        return ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
