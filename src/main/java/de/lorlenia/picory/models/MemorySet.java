/*
 * Treats a folder as one card set whose faces are either picture files or SpecialCard drawables.
 */
package de.lorlenia.picory.models;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

public class MemorySet extends File {
    private ArrayList<SpecialCard> drawables = null;
    private ArrayList<File> randomFiles = new ArrayList<>();

    public MemorySet(@NonNull String pathname) {
        super(pathname);
    }

    public MemorySet(String pathname, ArrayList<File> randomFiles) {
        super(pathname);
        this.randomFiles = randomFiles;
    }

    public MemorySet(String pathname, ArrayList<SpecialCard> drawables, int pairs) {
        super(pathname);

        this.drawables = new ArrayList<>();
        File[] files = listFiles();
        for(SpecialCard drawable : drawables) {
            this.drawables.add(drawable);
        }

        // Special cards come first, then pairs minus their count plain pictures from the folder's
        // first files in listing order, each with marker 0: 6 pairs and 2 special cards load 4
        // files.
        for(int i = 0; i < (pairs - drawables.size()); i++) {
            Drawable draw = Drawable.createFromPath(files[i].getAbsolutePath());
            this.drawables.add(new SpecialCard(draw, 0));
        }
    }

    /**
     * Copies randomFiles into 12 slots, which must hold them all; otherwise returns the folder
     * listing, of any length, or 12 nulls when the folder is missing.
     */
    public File[] getPicturePaths() {
        File[] picturePaths = new File[12];
        if (randomFiles.size() > 0) {
            for (int i = 0; i < randomFiles.size(); i++) {
                picturePaths[i] = randomFiles.get(i);
            }
        } else if (exists()) {
            picturePaths = listFiles();
        }

        return picturePaths;
    }

    public String getTitle() {
        String title = getAbsolutePath();
        title = title.substring(title.lastIndexOf("/") + 1);
        // Keeps the text before the last '{' of the last path segment: '/sets/Beach{x}' gives
        // 'Beach'; a name without '{' makes substring throw.
        title = title.substring(0, title.lastIndexOf("{"));
        return title;
    }

    public ArrayList<SpecialCard> getDrawables() {
        return drawables;
    }
}
