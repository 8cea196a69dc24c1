/*
 * Shows the game-over screen: it clears the saved level and seconds for the selected difficulty,
 * animates the title and two shark images, and shows the level reached as the passed "level" extra
 * minus one. The sharks run one after the other, the second started from the first one's end
 * callback. The new-game button restarts SimpleMemoryGameActivity at level 1, while back goes to
 * MainActivity. writeCurrentLevel and writeCurrentSeconds share the "GAME" preferences and pick
 * their key from its stored DIFFICULTY value.
 */
package de.lorlenia.picory.gui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lorlenia.picory.R;

/**
 *         This class defines the Activity showing a gui for the gameover event.
 *         It handles the animation of the sharks moving through the screen
 */

public class GameOverActivity extends AppCompatActivity {

	private TextView tv_go;
	private TextView tv_go_level;
	private ImageView iv_shark;
	private ImageView iv_shark_left;
	private Button btn_new_game;
	private LinearLayout ll_go_nh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_over);

		tv_go = findViewById(R.id.tv_go);
		tv_go_level = findViewById(R.id.tv_go_level);
		btn_new_game = findViewById(R.id.btn_go_new_game);
		ll_go_nh = findViewById(R.id.ll_go_nh);
		iv_shark = findViewById(R.id.iv_shark);
		iv_shark_left = findViewById(R.id.iv_shark_left);

		// Falls back to 1 when no extra was passed, which then shows as Level 0 below.
		final int level = getIntent().getIntExtra("level", 1);

		getSupportActionBar().hide();
		// Zeroes the stored progress for the current difficulty before any animation starts, so
		// those keys no longer hold the ended game's level and time.
		writeCurrentLevel(0);
		writeCurrentSeconds(0);

		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zoom_out);
		tv_go.startAnimation(anim);

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);

		float screenWidth = size.x;

		// Shark animation
		float endPositionSharkRight = (float) -(200.0 + screenWidth);
		ObjectAnimator sharkAnimationRight = ObjectAnimator.ofFloat(iv_shark,
				"translationX", endPositionSharkRight);
		sharkAnimationRight.setDuration(2000);

		// The second shark moves right by half the screen width plus 130, e.g. 670 on a 1080-wide
		// screen.
		float endPositionSharkLeft = (float) (130.0 + screenWidth / 2.0);
		final ObjectAnimator sharkAnimationLeft = ObjectAnimator.ofFloat(
				iv_shark_left, "translationX", endPositionSharkLeft);
		sharkAnimationLeft.setDuration(2000);

		// start the second shark once the first one has finished moving
		sharkAnimationRight.addListener(new Animator.AnimatorListener() {

			public void onAnimationStart(Animator animation) {
			}

			public void onAnimationRepeat(Animator animation) {
			}

			// Chaining on the end callback means the left shark only moves once the right one has
			// finished its 2000 ms run.
			public void onAnimationEnd(Animator animation) {
				sharkAnimationLeft.start();
			}

			public void onAnimationCancel(Animator animation) {
			}
		});

		sharkAnimationRight.start();

		// move the title down + 300
		ObjectAnimator goAnimation = ObjectAnimator.ofFloat(tv_go,
				"translationY", 300);
		goAnimation.setDuration(2000);
		goAnimation.start();

		// Shows one less than the level passed in, e.g. level 5 is shown as Level 4.
		tv_go_level.setText("Level " + String.valueOf(level - 1));

		btn_new_game.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent(v.getContext(),
						SimpleMemoryGameActivity.class);

				// start the new game at level 1
				i.putExtra("level", 1);

				startActivity(i);

			}
		});

	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
	}

	// store the current level for the selected difficulty
	public void writeCurrentLevel(int level) {

		SharedPreferences settings = getSharedPreferences("GAME", MODE_PRIVATE);

		int difficulty = settings.getInt("DIFFICULTY", 1);

		SharedPreferences.Editor editor = settings.edit();

		// A DIFFICULTY that was never stored reads as 1. Values 0 and 1 get their own keys, and
		// any other value falls to the CURRENT_LEVEL_2 key.
		if (difficulty == 0) {
			editor.putInt("CURRENT_LEVEL_0", level);
		} else if (difficulty == 1) {
			editor.putInt("CURRENT_LEVEL_1", level);
		} else {
			editor.putInt("CURRENT_LEVEL_2", level);
		}

		// commit writes synchronously, so the zeroed value is saved before onCreate moves on to
		// the animations.
		editor.commit();
	}

	// store the remaining seconds for the selected difficulty
	public void writeCurrentSeconds(int seconds) {

		SharedPreferences settings = getSharedPreferences("GAME",
				MODE_PRIVATE);

		int difficulty = settings.getInt("DIFFICULTY", 1);

		SharedPreferences.Editor editor = settings.edit();

		// Same key choice as writeCurrentLevel: 0 and 1 have their own keys, and any other value
		// uses the _2 key.
		if (difficulty == 0) {
			editor.putInt("CURRENT_SECONDS_0", seconds);
		} else if (difficulty == 1) {
			editor.putInt("CURRENT_SECONDS_1", seconds);
		} else {
			editor.putInt("CURRENT_SECONDS_2", seconds);
		}

		editor.commit();

	}

}
