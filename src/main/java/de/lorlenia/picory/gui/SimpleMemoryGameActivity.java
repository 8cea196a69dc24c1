package de.lorlenia.picory.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import de.lorlenia.picory.R;
import de.lorlenia.picory.models.MemoryButton;

import java.util.ArrayList;

/**
 *
 * Controller for small game field, which creates a game Fragment
 *
 * @see SimpleGameFragment
 */

public class SimpleMemoryGameActivity extends AppCompatActivity {

	private TextView tv_level;
	private int level;
	private int all_seconds;
	private SimpleGameFragment fragment;
	private ArrayList<MemoryButton> buttons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the fragment is added, since the fragment looks up views such as the
		// timer label through the activity.
		setContentView(R.layout.activity_memory_game_simple);

		Intent intent = getIntent();
		// Defaults to level 1 and no extra seconds when the extras are missing.
		level = intent.getIntExtra("level",1);
		all_seconds = intent.getIntExtra("all_seconds",0);
		tv_level = findViewById(R.id.tv_count_level);
		tv_level.setText("Level " + level);

		getSupportActionBar().hide();
		buttons = new ArrayList<>();
		fragment = new SimpleGameFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.cards_view,fragment);
		transaction.addToBackStack(null);
		transaction.commit();
		// Runs the transaction now so the fragment exists before onCreate returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Handles the cancel part of the onBackPressed event
	 */
	@Override
	public void onBackPressed() {
		// super is never called, so the back key always goes through this dialog.
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Dialog)).create();
		dialog.setTitle(getString(R.string.cancel_game));
		dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both timers are cancelled before leaving so neither finish callback
						// opens the game-over screen. The second one is null unless the extra
						// phase has begun.
						fragment.getmCountDownTimer().cancel();
						if(fragment.getSecondCDT() != null) {
							fragment.getSecondCDT().cancel();
						}
						Intent intent = new Intent(getApplicationContext(),MainActivity.class);
						startActivity(intent);
					}
				});

		dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	// finish activity if stop the game live cycle
	@Override
	public void onStop() {
		super.onStop();
		// Any stop ends the activity, including moving to the game-over or main screen, so a
		// stopped game is not resumed.
		finish();
	}

	/**
	 * Get the level/round number
	 * @return level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Set the level/round number
	 * @param level to be set
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Get the seconds for the second countdown
	 * @return seconds
	 */
	public int getAll_seconds() {
		return all_seconds;
	}

	/**
	 * Set the seconds for the second countdown
	 * @param all_seconds to be set
	 */
	public void setAll_seconds(int all_seconds) {
		this.all_seconds = all_seconds;
	}
}
