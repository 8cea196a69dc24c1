/*
 * Pairs a card face drawable with an integer marker; MemorySet gives plain pictures marker 0, and
 * MemoryButton copies it on reveal.
 */
package de.lorlenia.picory.models;

import android.graphics.drawable.Drawable;

public class SpecialCard {
    private Drawable drawable;
    private int special;

    public SpecialCard(Drawable drawable, int special) {
        this.drawable = drawable;
        this.special = special;
    }

    public int getSpecial() {
        return special;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
