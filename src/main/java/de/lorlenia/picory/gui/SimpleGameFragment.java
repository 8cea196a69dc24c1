/*
 * Builds one memory game round: it picks a card grid of 12, 20 or 24 buttons from the stored
 * difficulty and the level held by the host SimpleMemoryGameActivity, wraps each button in a
 * MemoryButton, and routes every button click and the activity's sound toggle to a single
 * SimpleMemoryGameListener. It then derives a time limit from difficulty and level and drives a
 * progress bar and seconds label from a one-second CountDownTimer. When that timer ends, a second
 * timer runs over the activity's extra seconds, or the game-over screen opens if there are none. A
 * background task picks a random memory set folder, hands it to every button and only then starts
 * the first timer, so the button list and timer must exist before that task runs. Getters expose
 * the timers, buttons and remaining time to the listener and the activity.
 */
package de.lorlenia.picory.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.lorlenia.picory.R;
import de.lorlenia.picory.logic.SimpleMemoryGameListener;
import de.lorlenia.picory.models.MemoryButton;
import de.lorlenia.picory.models.MemorySet;
import de.lorlenia.picory.util.SquareImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 *
 * Fragment for displaying a small game field
 *
 * @see SimpleMemoryGameActivity
 * @see de.lorlenia.picory.logic.SimpleMemoryGameListener
 *
 */

public class SimpleGameFragment extends Fragment {

	/**
	 * Stays null until LoadViewTask picks a folder, so buttons built in onViewCreated first
	 * receive null and get the real set later through setMemorySet.
	 */
	private MemorySet memorySet = null;

	/**
	 * Filled in onViewCreated by exactly one of the generate methods, so it holds 12, 20 or 24
	 * entries matching the inflated layout.
	 */
	private ArrayList<MemoryButton> buttons;
	private File external_dir;
	/**
	 * First holds the external files directory path, then is overwritten with the absolute path of
	 * the randomly chosen set folder.
	 */
	private String filepath;
	private CountDownTimer mCountDownTimer;
	private ProgressDialog progressDialog;
	private ProgressBar progressBar;
	/**
	 * Milliseconds left; during the second timer it is millisUntilFinished minus the full extra
	 * time, e.g. 10 extra seconds with 7000 ms to go gives -3000.
	 */
	private long time_left;
	/**
	 * Round length in milliseconds, chosen from the difficulty and level table in onViewCreated.
	 */
	private int max_time;
	private int level;

	/**
	 * Extra seconds read from the activity at the moment the first timer finishes; they size the
	 * second timer and its bar.
	 */
	private int seconds_left;
	private TextView tvTime;
	/**
	 * Null unless the first timer has finished with more than zero extra seconds.
	 */
	private CountDownTimer secondCDT;
	/**
	 * One tick of either countdown moves the progress bar by one second.
	 */
	private int ticks = 0;
	/**
	 * True from onViewCreated until the first timer's onFinish, then false for the rest of the
	 * round.
	 */
	private boolean active_first_cdt;
	/**
	 * Counts ticks of the second timer only, so its bar restarts from the extra-seconds maximum.
	 */
	private int ticks_inner = 0;
	private SimpleMemoryGameListener simpleMemoryGameListener;
	private int christian = 10000;

	private ToggleButton toggleButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The cast requires the host to be a SimpleMemoryGameActivity; the level is stored here
		// because onViewCreated reuses it to pick the matching buttons and time.
		level = ((SimpleMemoryGameActivity) getActivity()).getLevel();
		View V;

		// Layout table: difficulty 0 uses simple below level 15, else medium; difficulty 1 uses
		// simple below 5, medium below 13, else large; other values use medium below 10, else
		// large. For example, difficulty 1 at level 7 gives the medium layout.
		if (readDifficulty() == 0) {
			if(level < 15) {
				V = inflater.inflate(R.layout.fragment_simple_game, container,
						false);
			} else {
				V = inflater.inflate(R.layout.fragment_medium_game, container,
						false);
			}
		} else if(readDifficulty() == 1) {
			if(level < 5) {
				V = inflater.inflate(R.layout.fragment_simple_game, container,
						false);
			} else if(level<13) {
				V = inflater.inflate(R.layout.fragment_medium_game, container,
						false);
			} else {
				V = inflater.inflate(R.layout.fragment_large_game, container,
						false);
			}
		} else {
			if(level < 10) {
				V = inflater.inflate(R.layout.fragment_medium_game, container,
						false);
			} else {
				V = inflater.inflate(R.layout.fragment_large_game, container,
						false);
			}
		}
		// Returned without attaching, because inflate was called with attachToRoot false and the
		// fragment manager attaches the view.
		return V;
	}

	/**
	 * Runs after the layout is inflated: it collects buttons, wires listeners, computes the time
	 * limit, builds the timers and finally launches the loading task.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The label, toggle, progress bar and card buttons are all found through the activity
		// rather than through the passed view.
		tvTime = getActivity().findViewById(R.id.tv_seconds);
		tvTime.setVisibility(View.VISIBLE);
		buttons = new ArrayList<>();

		// This table must stay identical to the one in onCreateView; if they differ, the button
		// ids looked up do not exist in the inflated layout and findViewById returns null.
		if (readDifficulty() == 0) {
			if(level<15) {
				genereateSimpleButtonReferences();
			} else {
				genereateMediumButtonReferences();
			}

		} else if (readDifficulty() == 1) {
			if(level<5) {
				genereateSimpleButtonReferences();
			} else if(level<13) {
				genereateMediumButtonReferences();
			} else {
				genereateLargeButtonReferences();
			}
		} else {
			if(level<10) {
				genereateMediumButtonReferences();
			} else {
				genereateLargeButtonReferences();
			}
		}


		external_dir = getActivity().getExternalFilesDir(null);
		// One listener instance is shared by every card and the sound toggle, so it sees the whole
		// round's state through this fragment.
		simpleMemoryGameListener = new SimpleMemoryGameListener(this);

		for (MemoryButton button : buttons) {
			button.getButton().setOnClickListener(simpleMemoryGameListener);
		}

		toggleButton = getActivity().findViewById(R.id.btn_toggle_sound_simple);
		toggleButton.setOnClickListener(simpleMemoryGameListener);

		progressBar = getActivity().findViewById(R.id.pb_time);
		progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
		// Declared final so the anonymous timers below can read the SOUND flag when the round
		// ends.
		final SharedPreferences pref = getActivity().getSharedPreferences("GAME", Context.MODE_PRIVATE);


		// Worked values: difficulty 0, level 5 gives 60000-10000-4*2000 = 42000; level 15 is set
		// to 90000; level 20 gives 90000-15*4000 = 30000; level 26 and above get 5000.
		if (readDifficulty() == 0) {
			if(level==1) {
				max_time = 60000;
			} else if(level<15) {
				max_time = 60000-10000 -(level-1)*2000;
			} else if(level == 15) {
				max_time = 90000;
			} else if(level < 26) {
				max_time = 90000 - (level - 5) * 4000;
			}else {
				max_time = 5000;
			}
		}else if (readDifficulty() == 1) {
			// Difficulty 1: level 4 gives 45000-3*3000 = 36000; level 5 jumps to 82000; level 11
			// gives 82000-6*4000 = 58000; level 32 gives 86000-20*3000 = 26000; level 33 and above
			// get 23000.
			if(level == 1) {
				max_time = 45000;
			} else if(level < 5) {
				max_time = 45000 - (level-1) * 3000;
			} else if(level == 5) {
				max_time = 82000;
			} else if(level < 12) {
				max_time = 82000 - (level-5) * 4000;
			} else if(level == 12) {
				max_time = 86000;
			} else if (level < 33) {
				max_time = 86000 - (level-12) * 3000;
			} else {
				max_time = 23000;
			}
		}else {
			// Any other difficulty: level 12 gives 64000-11*2000 = 42000; level 13 is set to
			// 60000; level 29 gives 60000-16*2000 = 28000; level 30 and above get 26000.
			if(level == 1) {
				max_time = 64000;
			} else if(level<13) {
				max_time = 64000 - (level-1) * 2000;
			} else if(level == 13) {
				max_time = 60000;
			} else if(level < 30) {
				max_time = 60000 - (level-13)*2000;
			} else {
				max_time = 26000;
			}
		}


		// The bar counts whole seconds; integer division turns 42000 ms into a maximum of 42.
		progressBar.setMax(max_time / 1000);
		active_first_cdt = true;
		// CountDownTimer for game time
		mCountDownTimer = new CountDownTimer(max_time, 1000) {

			// Update progress bar regarding the current time left
			public void onTick(long millisUntilFinished) {
				// Progress is maximum minus ticks seen, e.g. a 42-second bar shows 39 after three
				// ticks.
				ticks++;
				progressBar.setProgress((max_time/1000-ticks));
				// Kept so the listener can read the remaining time through getTime_left.
				time_left = millisUntilFinished;
				tvTime.setText(String.valueOf(millisUntilFinished / 1000));
			}

			public void onFinish() {
				// The final tick also counts, and the bar is forced to empty whatever the tick
				// count reached.
				ticks++;
				progressBar.setProgress(0);
				// switch to second CDT if extra seconds are available
				active_first_cdt = false;
				// Extra seconds come from the activity's all_seconds, which is read from the
				// launching intent and is 0 when absent.
				seconds_left = ((SimpleMemoryGameActivity) getActivity()).getAll_seconds();
				if(seconds_left > 0) {
					// The bar is rescaled to the extra seconds and recolored so the bonus phase
					// looks different from the main countdown.
					progressBar.setMax(seconds_left);
					progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.fishPurple)));
					secondCDT = new CountDownTimer(seconds_left *1000, 1000) {
						public void onTick(long millisUntilFinished) {
							ticks_inner++;
							// Same countdown scheme as the first timer, using the inner tick
							// counter against the extra-seconds maximum.
							progressBar.setProgress((seconds_left -ticks_inner));
							time_left = millisUntilFinished-seconds_left*1000;
							tvTime.setText(String.valueOf(millisUntilFinished / 1000));
						}
						public void onFinish() {
							// Game-over screen receives the current level as the "level" extra.
							Intent intent = new Intent(getContext(),GameOverActivity.class);
							intent.putExtra("level",level);
							// The losing sound plays only when the SOUND preference is true, and a
							// missing preference counts as true.
							if (pref.getBoolean("SOUND",true)) {
								simpleMemoryGameListener.getSp()
										.play(simpleMemoryGameListener.getSoundIdLoose(),1,1,1,0,1);
							}
							getContext().startActivity(intent);
						}
					};
					secondCDT.start();
				} else {
					// With no extra seconds the round ends right away, taking the same game-over
					// path as the second timer.
					Intent intent = new Intent(getContext(),GameOverActivity.class);
					intent.putExtra("level",level);
					if (pref.getBoolean("SOUND",true)) {
						simpleMemoryGameListener.getSp()
								.play(simpleMemoryGameListener.getSoundIdLoose(),1,1,1,0,1);
					}
					getContext().startActivity(intent);
				}
			}
		};
		// Launched last so buttons and mCountDownTimer already exist when doInBackground uses
		// them.
		new LoadViewTask().execute();
	}

	/**
	 * Initializes references to the buttons of the layout
	 * @see SquareImageButton
	 */
	private void genereateSimpleButtonReferences() {

		// Looks up the twelve simple-layout buttons; they are added in id order 1 to 12, so list
		// index i is button i+1.
		SquareImageButton button1 = getActivity().findViewById(R.id.button1_simple);
		SquareImageButton button2 = getActivity().findViewById(R.id.button2_simple);
		SquareImageButton button3 = getActivity().findViewById(R.id.button3_simple);
		SquareImageButton button4 = getActivity().findViewById(R.id.button4_simple);
		SquareImageButton button5 = getActivity().findViewById(R.id.button5_simple);
		SquareImageButton button6 = getActivity().findViewById(R.id.button6_simple);
		SquareImageButton button7 = getActivity().findViewById(R.id.button7_simple);
		SquareImageButton button8 = getActivity().findViewById(R.id.button8_simple);
		SquareImageButton button9 = getActivity().findViewById(R.id.button9_simple);
		SquareImageButton button10 = getActivity().findViewById(R.id.button10_simple);
		SquareImageButton button11 = getActivity().findViewById(R.id.button11_simple);
		SquareImageButton button12 = getActivity().findViewById(R.id.button12_simple);

		// memorySet is still null here; LoadViewTask later replaces it on each MemoryButton.
		MemoryButton memButton1 = new MemoryButton(button1, memorySet);
		MemoryButton memButton2 = new MemoryButton(button2, memorySet);
		MemoryButton memButton3 = new MemoryButton(button3, memorySet);
		MemoryButton memButton4 = new MemoryButton(button4, memorySet);
		MemoryButton memButton5 = new MemoryButton(button5, memorySet);
		MemoryButton memButton6 = new MemoryButton(button6, memorySet);
		MemoryButton memButton7 = new MemoryButton(button7, memorySet);
		MemoryButton memButton8 = new MemoryButton(button8, memorySet);
		MemoryButton memButton9 = new MemoryButton(button9, memorySet);
		MemoryButton memButton10 = new MemoryButton(button10, memorySet);
		MemoryButton memButton11 = new MemoryButton(button11, memorySet);
		MemoryButton memButton12 = new MemoryButton(button12, memorySet);

		buttons.add(memButton1);
		buttons.add(memButton2);
		buttons.add(memButton3);
		buttons.add(memButton4);
		buttons.add(memButton5);
		buttons.add(memButton6);
		buttons.add(memButton7);
		buttons.add(memButton8);
		buttons.add(memButton9);
		buttons.add(memButton10);
		buttons.add(memButton11);
		buttons.add(memButton12);
	}

	/**
	 * Initializes references to the buttons of the medium layout
	 * @see SquareImageButton
	 */
	private void genereateMediumButtonReferences() {
		// Medium variant of the same steps with twenty buttons, added in id order.
		SquareImageButton button1 = getActivity().findViewById(R.id.button1_medium);
		SquareImageButton button2 = getActivity().findViewById(R.id.button2_medium);
		SquareImageButton button3 = getActivity().findViewById(R.id.button3_medium);
		SquareImageButton button4 = getActivity().findViewById(R.id.button4_medium);
		SquareImageButton button5 = getActivity().findViewById(R.id.button5_medium);
		SquareImageButton button6 = getActivity().findViewById(R.id.button6_medium);
		SquareImageButton button7 = getActivity().findViewById(R.id.button7_medium);
		SquareImageButton button8 = getActivity().findViewById(R.id.button8_medium);
		SquareImageButton button9 = getActivity().findViewById(R.id.button9_medium);
		SquareImageButton button10 = getActivity().findViewById(R.id.button10_medium);
		SquareImageButton button11 = getActivity().findViewById(R.id.button11_medium);
		SquareImageButton button12 = getActivity().findViewById(R.id.button12_medium);
		SquareImageButton button13 = getActivity().findViewById(R.id.button13_medium);
		SquareImageButton button14 = getActivity().findViewById(R.id.button14_medium);
		SquareImageButton button15 = getActivity().findViewById(R.id.button15_medium);
		SquareImageButton button16 = getActivity().findViewById(R.id.button16_medium);
		SquareImageButton button17 = getActivity().findViewById(R.id.button17_medium);
		SquareImageButton button18 = getActivity().findViewById(R.id.button18_medium);
		SquareImageButton button19 = getActivity().findViewById(R.id.button19_medium);
		SquareImageButton button20 = getActivity().findViewById(R.id.button20_medium);

		MemoryButton memButton1 = new MemoryButton(button1, memorySet);
		MemoryButton memButton2 = new MemoryButton(button2, memorySet);
		MemoryButton memButton3 = new MemoryButton(button3, memorySet);
		MemoryButton memButton4 = new MemoryButton(button4, memorySet);
		MemoryButton memButton5 = new MemoryButton(button5, memorySet);
		MemoryButton memButton6 = new MemoryButton(button6, memorySet);
		MemoryButton memButton7 = new MemoryButton(button7, memorySet);
		MemoryButton memButton8 = new MemoryButton(button8, memorySet);
		MemoryButton memButton9 = new MemoryButton(button9, memorySet);
		MemoryButton memButton10 = new MemoryButton(button10, memorySet);
		MemoryButton memButton11 = new MemoryButton(button11, memorySet);
		MemoryButton memButton12 = new MemoryButton(button12, memorySet);
		MemoryButton memButton13 = new MemoryButton(button13, memorySet);
		MemoryButton memButton14 = new MemoryButton(button14, memorySet);
		MemoryButton memButton15 = new MemoryButton(button15, memorySet);
		MemoryButton memButton16 = new MemoryButton(button16, memorySet);
		MemoryButton memButton17 = new MemoryButton(button17, memorySet);
		MemoryButton memButton18 = new MemoryButton(button18, memorySet);
		MemoryButton memButton19 = new MemoryButton(button19, memorySet);
		MemoryButton memButton20 = new MemoryButton(button20, memorySet);

		buttons.add(memButton1);
		buttons.add(memButton2);
		buttons.add(memButton3);
		buttons.add(memButton4);
		buttons.add(memButton5);
		buttons.add(memButton6);
		buttons.add(memButton7);
		buttons.add(memButton8);
		buttons.add(memButton9);
		buttons.add(memButton10);
		buttons.add(memButton11);
		buttons.add(memButton12);
		buttons.add(memButton13);
		buttons.add(memButton14);
		buttons.add(memButton15);
		buttons.add(memButton16);
		buttons.add(memButton17);
		buttons.add(memButton18);
		buttons.add(memButton19);
		buttons.add(memButton20);

	}

	/**
	 * Initializes references to the buttons of the large layout
	 * @see SquareImageButton
	 */
	private void genereateLargeButtonReferences() {
		// Large variant with twenty-four buttons, added in id order.
		SquareImageButton button1 = getActivity().findViewById(R.id.button1_large);
		SquareImageButton button2 = getActivity().findViewById(R.id.button2_large);
		SquareImageButton button3 = getActivity().findViewById(R.id.button3_large);
		SquareImageButton button4 = getActivity().findViewById(R.id.button4_large);
		SquareImageButton button5 = getActivity().findViewById(R.id.button5_large);
		SquareImageButton button6 = getActivity().findViewById(R.id.button6_large);
		SquareImageButton button7 = getActivity().findViewById(R.id.button7_large);
		SquareImageButton button8 = getActivity().findViewById(R.id.button8_large);
		SquareImageButton button9 = getActivity().findViewById(R.id.button9_large);
		SquareImageButton button10 = getActivity().findViewById(R.id.button10_large);
		SquareImageButton button11 = getActivity().findViewById(R.id.button11_large);
		SquareImageButton button12 = getActivity().findViewById(R.id.button12_large);
		SquareImageButton button13 = getActivity().findViewById(R.id.button13_large);
		SquareImageButton button14 = getActivity().findViewById(R.id.button14_large);
		SquareImageButton button15 = getActivity().findViewById(R.id.button15_large);
		SquareImageButton button16 = getActivity().findViewById(R.id.button16_large);
		SquareImageButton button17 = getActivity().findViewById(R.id.button17_large);
		SquareImageButton button18 = getActivity().findViewById(R.id.button18_large);
		SquareImageButton button19 = getActivity().findViewById(R.id.button19_large);
		SquareImageButton button20 = getActivity().findViewById(R.id.button20_large);
		SquareImageButton button21 = getActivity().findViewById(R.id.button21_large);
		SquareImageButton button22 = getActivity().findViewById(R.id.button22_large);
		SquareImageButton button23 = getActivity().findViewById(R.id.button23_large);
		SquareImageButton button24 = getActivity().findViewById(R.id.button24_large);

		MemoryButton memButton1 = new MemoryButton(button1, memorySet);
		MemoryButton memButton2 = new MemoryButton(button2, memorySet);
		MemoryButton memButton3 = new MemoryButton(button3, memorySet);
		MemoryButton memButton4 = new MemoryButton(button4, memorySet);
		MemoryButton memButton5 = new MemoryButton(button5, memorySet);
		MemoryButton memButton6 = new MemoryButton(button6, memorySet);
		MemoryButton memButton7 = new MemoryButton(button7, memorySet);
		MemoryButton memButton8 = new MemoryButton(button8, memorySet);
		MemoryButton memButton9 = new MemoryButton(button9, memorySet);
		MemoryButton memButton10 = new MemoryButton(button10, memorySet);
		MemoryButton memButton11 = new MemoryButton(button11, memorySet);
		MemoryButton memButton12 = new MemoryButton(button12, memorySet);
		MemoryButton memButton13 = new MemoryButton(button13, memorySet);
		MemoryButton memButton14 = new MemoryButton(button14, memorySet);
		MemoryButton memButton15 = new MemoryButton(button15, memorySet);
		MemoryButton memButton16 = new MemoryButton(button16, memorySet);
		MemoryButton memButton17 = new MemoryButton(button17, memorySet);
		MemoryButton memButton18 = new MemoryButton(button18, memorySet);
		MemoryButton memButton19 = new MemoryButton(button19, memorySet);
		MemoryButton memButton20 = new MemoryButton(button20, memorySet);
		MemoryButton memButton21 = new MemoryButton(button21, memorySet);
		MemoryButton memButton22 = new MemoryButton(button22, memorySet);
		MemoryButton memButton23 = new MemoryButton(button23, memorySet);
		MemoryButton memButton24 = new MemoryButton(button24, memorySet);

		buttons.add(memButton1);
		buttons.add(memButton2);
		buttons.add(memButton3);
		buttons.add(memButton4);
		buttons.add(memButton5);
		buttons.add(memButton6);
		buttons.add(memButton7);
		buttons.add(memButton8);
		buttons.add(memButton9);
		buttons.add(memButton10);
		buttons.add(memButton11);
		buttons.add(memButton12);
		buttons.add(memButton13);
		buttons.add(memButton14);
		buttons.add(memButton15);
		buttons.add(memButton16);
		buttons.add(memButton17);
		buttons.add(memButton18);
		buttons.add(memButton19);
		buttons.add(memButton20);
		buttons.add(memButton21);
		buttons.add(memButton22);
		buttons.add(memButton23);
		buttons.add(memButton24);

	}

	/**
	 * Get the buttons
	 * @return {@link ArrayList} with the {@link MemoryButton}
	 */
	public ArrayList<MemoryButton> getButtons() {
		// Returns the same list instance the fragment filled, not a copy.
		return buttons;
	}

	/**
	 * Get the current memory set
	 * @return the {@link MemorySet}
	 */
	public MemorySet getMemorySet() {
		// Null until the loading task has picked and assigned a set.
		return memorySet;
	}

	/**
	 * Get the first {@link CountDownTimer}
	 * @return first {@link CountDownTimer}
	 */
	public CountDownTimer getmCountDownTimer() {
		return mCountDownTimer;
	}

	/**
	 * Get the time left in milliseconds
	 * @return time left
	 */
	public long getTime_left() {
		// During the extra-seconds phase this holds the adjusted value computed in the second
		// timer's onTick.
		return time_left;
	}

	/**
	 * Get the progress bar
	 * @return {@link ProgressBar} of the screen
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Get the second {@link CountDownTimer}
	 * @return second {@link CountDownTimer} (only set if extra seconds are available)
	 */
	public CountDownTimer getSecondCDT() {
		// Null before the first timer finishes, and stays null if there were no extra seconds.
		return secondCDT;
	}

	/**
	 * Get the sign for the active CountDownTimer
	 * @return true if first CDT is active, false if second CDT is active
	 */
	public boolean isActive_first_cdt() {
		return active_first_cdt;
	}

	/**
	 *
	 * Sub-Thread for preparation of the secondary game view
	 * (e.g. for loading/random selecting pictures for the game)
	 *
	 */
	private class LoadViewTask extends AsyncTask<Void, Integer, Void> {

		// show a specified progress dialog
		@Override
		protected void onPreExecute() {
			// The last two arguments make the dialog determinate and non-cancelable, so it stays
			// until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(getActivity(), "Loading...",
					"Loading images, please wait...", false, false);
			progressDialog.show();
		}

		// Select the memory set
		@Override
		protected Void doInBackground(Void... params) {
			// Any exception is printed and swallowed; the first timer then never starts, while
			// onPostExecute still dismisses the dialog.
			try {
				synchronized (this) {
					filepath = external_dir.getAbsolutePath();
					ArrayList<File> files = new ArrayList<>();

					// Every top-level entry of the app's external files directory is treated as
					// one memory set folder.
					File file = getActivity().getExternalFilesDir(null);
					file = new File(file.getAbsolutePath());
					ArrayList<File> folder = new ArrayList<>();

					if (file.exists()) {
						File[] tempFiles = file.listFiles();
						for (int i = 0; i < tempFiles.length; i++) {
							folder.add(tempFiles[i]);
						}
					}
					// With no set folders the user is sent to the memory set screen.
					if (folder.size() == 0) {
						Intent intent = new Intent(getActivity(),MyMemorysetsActivity.class);
						getActivity().startActivity(intent);
					}

					Random r = new Random();
					// Picks one folder uniformly at random, e.g. with three folders an index from
					// 0 to 2.
					file = folder.get(r.nextInt(folder.size()));

					if (file.exists()) {
						File[] tempFiles = file.listFiles();
						for (File tempFile : tempFiles) {
							files.add(tempFile);
						}
					}

					filepath = file.getAbsolutePath();
					// The set is built from the chosen folder's absolute path.
					memorySet = new MemorySet(filepath);
					// Each button was created with a null set, so the new set must be pushed to
					// every button before play starts.
					for (MemoryButton b : buttons) {
						b.setMemorySet(memorySet);
					}
					// Started only after every button has the set, so the clock begins once cards
					// can show images.
					mCountDownTimer.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			// Closes the loading dialog whether or not loading succeeded.
			progressDialog.dismiss();
		}

	}

	/**
	 * Difficulty stored in the GAME preferences, 1 when none was saved. Values other than 0 and 1
	 * take the last branch everywhere.
	 */
	public int readDifficulty() {
		// The preferences are read on every call, so each check in onCreateView and onViewCreated
		// sees the current stored value.
		SharedPreferences pref = getActivity().getSharedPreferences("GAME", Context.MODE_PRIVATE);
		return pref.getInt("DIFFICULTY",1);
	}
}
