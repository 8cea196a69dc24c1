/*
 * Sets up a screen of twelve square picture buttons and a save button, and hands every click and
 * every activity result to a ChoosePicturesListener built on this activity. The listener can reach
 * back through the getters for the button list and for the twelve-slot filepath and bitmap arrays.
 * Those arrays are created once in the constructor and returned by reference, so anything written
 * into them lives as long as this activity. The save button starts disabled.
 */
package de.lorlenia.picory.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageButton;

import de.lorlenia.picory.R;
import de.lorlenia.picory.logic.ChoosePicturesListener;
import de.lorlenia.picory.util.SquareImageButton;

import java.util.ArrayList;

/**
 *         This class defines the Activity providing the gui from which the user
 *         can choose which pictures he wants to add in his own memorygame.
 */
public class ChoosePicturesActivity extends AppCompatActivity {

	/**
	 * Sized to 12 in the constructor, before onCreate runs, giving one slot per picture button.
	 */
	private String[] filepaths;
	private Bitmap[] bitmaps;
	private ArrayList<SquareImageButton> imageButtons;

	private Button btn_save;

	private ChoosePicturesListener choosePicturesListener;

	public ChoosePicturesActivity() {
		filepaths = new String[12];
		bitmaps = new Bitmap[12];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_pictures);

		btn_save = findViewById(R.id.btn_save);

		// The order of these adds fixes each button's index in the list, and so which slot of the
		// filepaths and bitmaps arrays that index lines up with.
		imageButtons = new ArrayList<SquareImageButton>(12);
		imageButtons.add(findViewById(R.id.ib_set_picture1));
		imageButtons.add(findViewById(R.id.ib_set_picture2));
		imageButtons.add(findViewById(R.id.ib_set_picture3));
		imageButtons.add(findViewById(R.id.ib_set_picture4));
		imageButtons.add(findViewById(R.id.ib_set_picture5));
		imageButtons.add(findViewById(R.id.ib_set_picture6));
		imageButtons.add(findViewById(R.id.ib_set_picture7));
		imageButtons.add(findViewById(R.id.ib_set_picture8));
		imageButtons.add(findViewById(R.id.ib_set_picture9));
		imageButtons.add(findViewById(R.id.ib_set_picture10));
		imageButtons.add(findViewById(R.id.ib_set_picture11));
		imageButtons.add(findViewById(R.id.ib_set_picture12));

		choosePicturesListener = new ChoosePicturesListener(this);

		// The same listener instance handles the save button and all twelve picture buttons.
		btn_save.setOnClickListener(choosePicturesListener);

		for (ImageButton button : imageButtons) {
			button.setOnClickListener(choosePicturesListener);
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.choosePictures);
		actionBar.setDisplayHomeAsUpEnabled(true);

		btn_save.setEnabled(false);

	}

	// forwards activity results to a ChoosePicturesListener
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new listener bound to this activity handles the result, not the one kept in the field.
		// Only state held on the activity itself is shared between the two listeners.
		ChoosePicturesListener listener = new ChoosePicturesListener(this);
		listener.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back opens the memory-set list instead of finishing, and super is not called, so this
		// activity stays on the back stack below it.
		startActivity(new Intent(this, MyMemorysetsActivity.class));
	}

	public ArrayList<SquareImageButton> getImageButtons() {
		return imageButtons;
	}

	public String[] getFilepaths() {
		return filepaths;
	}

	public Bitmap[] getBitmaps() {
		return bitmaps;
	}

}
