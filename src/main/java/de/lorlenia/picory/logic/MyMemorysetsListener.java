/*
 * Listens on MyMemorysetsActivity and opens ChoosePicturesActivity when the add-memory-set button
 * is tapped; clicks on any other view do nothing.
 */
package de.lorlenia.picory.logic;

import android.content.Intent;
import android.view.View;

import de.lorlenia.picory.R;
import de.lorlenia.picory.gui.ChoosePicturesActivity;
import de.lorlenia.picory.gui.MyMemorysetsActivity;

public class MyMemorysetsListener implements View.OnClickListener {

    /**
     * Kept only to start the next activity from it.
     */
    private MyMemorysetsActivity myMemorysetsActivity;

    public MyMemorysetsListener(MyMemorysetsActivity myMemorysetsActivity) {

        this.myMemorysetsActivity = myMemorysetsActivity;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_add_memoryset) {
            Intent intent = new Intent(v.getContext(), ChoosePicturesActivity.class);
            myMemorysetsActivity.startActivity(intent);
        }
    }
}
