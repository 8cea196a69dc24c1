/*
 * Shows four stored scores from the "GAME" preferences, three difficulty levels and one move
 * count, and lets each be reset to 0 through a confirm dialog. One more button resets all four at
 * once. readHighscore and writeHighscore map a difficulty argument of 0 to 3 onto the same four
 * keys, so a read and a write with the same number touch the same value. The argument runs one
 * above the key suffix: 1 maps to HIGHSCORE_LEVEL_0, 2 to _1 and 3 to _2, while 0 maps to the
 * plain HIGHSCORE key shown in moves. After a reset each text view is set straight to 0 rather
 * than read back from preferences.
 */
package de.lorlenia.picory.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.lorlenia.picory.R;

/**
 *         This class defines the Activity providing the gui for showing and
 *         resetting the highscores
 */
public class Highscores_Activity extends AppCompatActivity {

	private TextView tv_diff_easy;
	private TextView tv_diff_medium;
	private TextView tv_diff_hard;
	private Button btn_simple;
	private Button btn_medium;
	private Button btn_hard;
	private Button btn_all;
	private Button btn_standard;

	private TextView tv_hs_standard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_highscores);

		tv_diff_easy = findViewById(R.id.tv_diff_simple);
		tv_diff_medium = findViewById(R.id.tv_diff_medium);
		tv_diff_hard = findViewById(R.id.tv_diff_hard);
		// tv_hs_standard takes the tv_hs_random view and pairs with btn_reset_random below; both
		// act on difficulty 0.
		tv_hs_standard = findViewById(R.id.tv_hs_random);

		// read out highscores and show them
		tv_diff_easy.setText(getString(R.string.level) + " "
				+ String.valueOf(readHighscore(1)));
		tv_diff_medium.setText(getString(R.string.level) + " "
				+ String.valueOf(readHighscore(2)));
		tv_diff_hard.setText(getString(R.string.level) + " "
				+ String.valueOf(readHighscore(3)));
		// The move-count score puts the number first, e.g. "23" followed by the moves label, while
		// the level scores put the label first.
		tv_hs_standard.setText(String.valueOf(readHighscore(0)) + " "
				+ getString(R.string.moves));

		getSupportActionBar().setTitle(R.string.highscores);

		btn_simple = findViewById(R.id.btn_reset_simple);
		btn_simple.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				// Wrapping the button's context in a Holo dialog theme styles the dialog on its
				// own, apart from the activity's theme.
				AlertDialog alertDialog = new AlertDialog.Builder(
						new ContextThemeWrapper(v.getContext(),
								android.R.style.Theme_Holo_Dialog)).create();

				alertDialog.setTitle(getString(R.string.cancel_game));

				// cancel pressed
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Cancel only closes the dialog and leaves the stored score
								// untouched.
								dialog.dismiss();
							}
						});

				// yes pressed
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The value comes first and the difficulty second, so this stores
								// 0 under difficulty 1, the HIGHSCORE_LEVEL_0 key that
								// tv_diff_easy was read from.
								writeHighscore(0, 1);
								// The label is set from the constant rather than reread, which
								// matches the value just written.
								tv_diff_easy.setText(getString(R.string.level)
										+ " " + '0');

							}
						});
				alertDialog.show();
			}
		});

		btn_medium = findViewById(R.id.btn_reset_medium);
		btn_medium.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						new ContextThemeWrapper(v.getContext(),
								android.R.style.Theme_Holo_Dialog)).create();

				alertDialog.setTitle(getString(R.string.cancel_game));

				// cancel pressed
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						});

				// yes pressed
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Difficulty 2 maps to the HIGHSCORE_LEVEL_1 key shown in
								// tv_diff_medium.
								writeHighscore(0, 2);
								tv_diff_medium.setText(getString(R.string.level)
										+ " " + '0');

							}
						});
				alertDialog.show();
			}
		});

		btn_hard = findViewById(R.id.btn_reset_hard);
		btn_hard.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						new ContextThemeWrapper(v.getContext(),
								android.R.style.Theme_Holo_Dialog)).create();

				alertDialog.setTitle(getString(R.string.cancel_game));

				// cancel pressed
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						});

				// yes pressed
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Difficulty 3 maps to the HIGHSCORE_LEVEL_2 key shown in
								// tv_diff_hard.
								writeHighscore(0, 3);
								tv_diff_hard.setText(getString(R.string.level)
										+ " " + '0');

							}
						});
				alertDialog.show();
			}
		});

		btn_standard = findViewById(R.id.btn_reset_random);
		btn_standard.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						new ContextThemeWrapper(v.getContext(),
								android.R.style.Theme_Holo_Dialog)).create();

				alertDialog.setTitle(getString(R.string.cancel_game));

				// cancel pressed
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				// yes pressed
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Difficulty 0 maps to the plain HIGHSCORE key, the score counted
								// in moves.
								writeHighscore(0, 0);
								tv_hs_standard.setText('0' + " "
										+ getString(R.string.moves));

							}
						});
				alertDialog.show();
			}
		});

		btn_all = findViewById(R.id.btn_reset_all);
		btn_all.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						new ContextThemeWrapper(v.getContext(),
								android.R.style.Theme_Holo_Dialog)).create();

				alertDialog.setTitle(getString(R.string.cancel_game));

				// cancel pressed
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				// yes pressed
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Each of the four writes opens and commits its own editor, so
								// this runs four separate synchronous commits, each followed by
								// the matching label update.
								writeHighscore(0, 1);
								tv_diff_easy.setText(getString(R.string.level)
										+ " " + '0');
								writeHighscore(0, 2);
								tv_diff_medium.setText(getString(R.string.level)
										+ " " + '0');
								writeHighscore(0, 3);
								tv_diff_hard.setText(getString(R.string.level)
										+ " " + '0');
								writeHighscore(0, 0);
								tv_hs_standard.setText('0' + " "
										+ getString(R.string.moves));
							}
						});
				alertDialog.show();
			}
		});

	}

	/**
	 * Returns the stored score for difficulty 0 to 3, or 0 when the key is missing or the
	 * difficulty is outside that range. For example, readHighscore(2) returns the
	 * HIGHSCORE_LEVEL_1 value.
	 */
	public int readHighscore(int difficulty) {

		SharedPreferences settings = getSharedPreferences("GAME",
				MODE_PRIVATE);

		int highscore = 0;

		switch (difficulty) {
		case 0:
			highscore = settings.getInt("HIGHSCORE", 0);
			break;
		case 1:
			highscore = settings.getInt("HIGHSCORE_LEVEL_0", 0);
			break;
		case 2:
			highscore = settings.getInt("HIGHSCORE_LEVEL_1", 0);
			break;
		case 3:
			highscore = settings.getInt("HIGHSCORE_LEVEL_2", 0);
			break;
		default:
			break;
		}

		return highscore;
	}

	/**
	 * Stores the score under the key readHighscore uses for the same difficulty. A difficulty
	 * outside 0 to 3 puts nothing into the editor, but commit still runs.
	 */
	public void writeHighscore(int highscore, int difficulty) {

		SharedPreferences settings = getSharedPreferences("GAME",
				MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		switch (difficulty) {
		case 0:
			editor.putInt("HIGHSCORE", highscore);
			break;
		case 1:
			editor.putInt("HIGHSCORE_LEVEL_0", highscore);
			break;
		case 2:
			editor.putInt("HIGHSCORE_LEVEL_1", highscore);
			break;
		case 3:
			editor.putInt("HIGHSCORE_LEVEL_2", highscore);
			break;
		default:
			break;
		}

		// commit blocks until the change is saved, so a readHighscore called right after sees the
		// new value.
		editor.commit();
	}

}
