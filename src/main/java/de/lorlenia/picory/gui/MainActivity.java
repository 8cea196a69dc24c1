/*
 * Shows the start screen, with buttons to start a new picture game, open saved sets, and start or
 * resume a level game, plus a difficulty selector with lower and higher arrows. All lasting state
 * lives in the private "GAME" shared preferences: the chosen difficulty, the sound flag, and
 * separate highscore, current level and elapsed seconds entries whose keys end in the difficulty
 * number. Each difficulty listener first updates the label and arrows from the stored value, then
 * writes the changed value, then reads the current level again so the resume button matches the
 * newly chosen difficulty. The options menu opens highscores, shares the app and toggles sound.
 */
package de.lorlenia.picory.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import de.lorlenia.picory.R;

public class MainActivity extends AppCompatActivity {

    // Buttons for interaction
    private Button btn_start;
    private Button btn_my_sets;
    private Button btn_level;
    private Button btn_continue;
    private TextView btn_diff;
    private ImageButton ib_lower;
    private ImageButton ib_higher;

    private ShareActionProvider mShareActionProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize all button elements
        btn_start = findViewById(R.id.btn_start_app);
        btn_my_sets = findViewById(R.id.btn_my_sets);
        btn_level = findViewById(R.id.btn_start_level);
        btn_continue = findViewById(R.id.btn_resume_level);
        btn_diff = findViewById(R.id.btn_difficulty);
        ib_lower = findViewById(R.id.ib_lower);
        ib_higher = findViewById(R.id.ib_higher);

        // Set the listener for lowering the difficulty level
        ib_lower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch tests the value read before the write below, so it shows the level
                // one step lower. From 1 the label becomes simple and the lower arrow is disabled;
                // from 2 it becomes medium and the higher arrow is enabled again. Example: stored
                // 2 takes the else branch, shows medium and then writes 1.
                if (readDifficulty() < 2) {
                    btn_diff.setText(getString(R.string.df_simple));
                    ib_lower.setClickable(false);
                    btn_diff.setBackground(getDrawable(R.drawable.gradient_diff_simple));
                    ib_lower.getDrawable().setAlpha(80);
                } else {
                    btn_diff.setText(getString(R.string.df_medium));
                    ib_higher.setClickable(true);
                    btn_diff.setBackground(getDrawable(R.drawable.gradient_diff_medium));
                    ib_higher.getDrawable().setAlpha(255);
                }
                // The write comes after the label update and is committed synchronously, so the
                // readCurrentLevel and readCurrentSeconds calls that follow already use the new
                // difficulty's keys.
                writeDifficulty(readDifficulty() - 1);
                // The current level is now read for the new difficulty, so the resume button
                // appears only if a level game was saved under that difficulty. Its listener is
                // replaced so that resuming passes that difficulty's saved level and seconds.
                if (readCurrentLevel() < 1) {
                    btn_continue.setVisibility(View.INVISIBLE);
                } else {
                    btn_continue.setVisibility(View.VISIBLE);
                    btn_continue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), SimpleMemoryGameActivity.class);
                            intent.putExtra("level", readCurrentLevel());
                            intent.putExtra("all_seconds", readCurrentSeconds());
                            startActivity(intent);
                        }
                    });
                }
            }
        });

        // Set the listener for increasing the difficulty level
        ib_higher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the lower handler. From 1 or more it shows hard and disables the
                // higher arrow; from 0 it shows medium and enables the lower arrow again. Example:
                // stored 0 takes the else branch, shows medium and writes 1.
                if (readDifficulty() > 0) {
                    btn_diff.setText(getString(R.string.df_hard));
                    btn_diff.setBackground(getDrawable(R.drawable.gradient_diff_hard));
                    ib_higher.setClickable(false);
                    ib_higher.getDrawable().setAlpha(80);
                } else {
                    btn_diff.setText(getString(R.string.df_medium));
                    ib_lower.setClickable(true);
                    ib_lower.getDrawable().setAlpha(255);
                    btn_diff.setBackground(getDrawable(R.drawable.gradient_diff_medium));
                }
                // Same write-then-refresh order as the lower handler, so the resume button below
                // reflects the raised difficulty.
                writeDifficulty(readDifficulty() + 1);
                if (readCurrentLevel() < 1) {
                    btn_continue.setVisibility(View.INVISIBLE);
                } else {
                    btn_continue.setVisibility(View.VISIBLE);
                    btn_continue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), SimpleMemoryGameActivity.class);
                            intent.putExtra("level", readCurrentLevel());
                            intent.putExtra("all_seconds", readCurrentSeconds());
                            startActivity(intent);
                        }
                    });
                }
            }
        });

        // Show the stored difficulty level. This comes after setOnClickListener, which makes an
        // arrow clickable again, so the arrow at either end stays unclickable.
        if (readDifficulty() < 1) {
            // Stored difficulty below 1 shows simple, with the lower arrow dimmed and made
            // unclickable.
            btn_diff.setText(getString(R.string.df_simple));
            ib_lower.setClickable(false);
            btn_diff.setBackground(getDrawable(R.drawable.gradient_diff_simple));
            ib_lower.getDrawable().setAlpha(80);
        } else if (readDifficulty() < 2) {
            // Exactly 1 shows medium, with both arrows fully opaque.
            btn_diff.setText(getString(R.string.df_medium));
            ib_higher.getDrawable().setAlpha(255);
            btn_diff.setBackground(getDrawable(R.drawable.gradient_diff_medium));
            ib_lower.getDrawable().setAlpha(255);
        } else {
            // Any value of 2 or more shows hard, with the higher arrow dimmed and made
            // unclickable.
            btn_diff.setText(getString(R.string.df_hard));
            ib_higher.setClickable(false);
            ib_higher.getDrawable().setAlpha(128);
            btn_diff.setBackground(getDrawable(R.drawable.gradient_diff_hard));
        }

        // Check, whether the user has already started the level game, and wants to continue
        readHighscore();
        // A stored level of 0, the default, means no level game is in progress for the current
        // difficulty, so the resume button is hidden. Otherwise it keeps its layout visibility and
        // resumes with the saved level and seconds, both read when clicked.
        if (readCurrentLevel() < 1) {
            btn_continue.setVisibility(View.INVISIBLE);
        } else {
            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), SimpleMemoryGameActivity.class);
                    intent.putExtra("level", readCurrentLevel());
                    intent.putExtra("all_seconds", readCurrentSeconds());
                    startActivity(intent);
                }
            });
        }

        // Set the listener for the button for a new memory game which creates a new set
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The "emptyPath" marker tells MemoryGameActivity to build a new set from random
              // device images instead of loading a saved set directory.
              Intent intent = new Intent(v.getContext(), MemoryGameActivity.class);
              intent.putExtra("path", "emptyPath");
              startActivity(intent);
            }
        });

        // Set the listener for the View displaying all memory sets
        btn_my_sets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MyMemorysetsActivity.class);
                startActivity(intent);
            }
        });

        // Set the listener for the button to start a new level game
        btn_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh level game always starts at level 1 with 0 accumulated seconds, whatever
                // progress is saved for the current difficulty.
                Intent intent = new Intent(v.getContext(), SimpleMemoryGameActivity.class);
                intent.putExtra("level", 1);
                intent.putExtra("all_seconds", 0);
                startActivity(intent);
            }
        });
    }

    // Return the highscore for the current difficulty.
    public int readHighscore() {
        // Picks one of three keys by the stored difficulty. An unset difficulty counts as 1 here,
        // and any value other than 0 or 1 selects the level-2 key; a missing highscore reads as 0.
        SharedPreferences prefs = getSharedPreferences("GAME", MODE_PRIVATE);
        int difficulty = prefs.getInt("DIFFICULTY", 1);
        if (difficulty == 0) {
            return prefs.getInt("HIGHSCORE_LEVEL_0", 0);
        } else if (difficulty == 1) {
            return prefs.getInt("HIGHSCORE_LEVEL_1", 0);
        } else {
            return prefs.getInt("HIGHSCORE_LEVEL_2", 0);
        }
    }

    // Set the text for the sound button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sound item's title is set from the stored flag each time the menu is built, so it
        // shows the current setting.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.sound_toggle);
        if (readSound())
            item.setTitle(R.string.sound_on);
        else
            item.setTitle(R.string.sound_off);
        return true;
    }

    // Handle different items from the menu.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The highscores case does not return here; it falls through to the superclass call at the
        // end.
        if (id == R.id.highscores) {
            startActivity(new Intent(getApplicationContext(), Highscores_Activity.class));
        }
        else if (id == R.id.share_app) {
            Intent sendIntent = new Intent();
            // The shared text is the advert string, a space, and a store listing address built
            // from this app's package name, sent as plain text through a chooser with the send_to
            // title.
            String uri = "https://play.google.com/store/apps/details?id=" + getPackageName();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.advert_app) + " " + uri);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
            return true;
        } else if (id == R.id.sound_toggle) {
            // Flips the stored sound flag and sets the title to the new state in the same step.
            if (readSound()) {
                item.setTitle(getString(R.string.sound_off));
                writeSound(false);
            } else {
                item.setTitle(getString(R.string.sound_on));
                writeSound(true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen in a new task instead of using the default handling. This
        // activity is therefore not finished, and earlier screens in its task are not shown.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    // Reading of the currentLevel
    public int readCurrentLevel() {
        // The key suffix follows the stored difficulty: unset counts as 1, and anything other than
        // 0 or 1 uses suffix 2. Example: DIFFICULTY 2 reads CURRENT_LEVEL_2. An absent entry gives
        // 0, which the callers above treat as no game to resume.
        SharedPreferences prefs = getSharedPreferences("GAME", MODE_PRIVATE);
        int difficulty = prefs.getInt("DIFFICULTY", 1);
        if (difficulty == 0) {
            return prefs.getInt("CURRENT_LEVEL_0", 0);
        } else if (difficulty == 1) {
            return prefs.getInt("CURRENT_LEVEL_1", 0);
        } else {
            return prefs.getInt("CURRENT_LEVEL_2", 0);
        }
    }

    // Reading the seconds of the current level game.
    public int readCurrentSeconds() {
        // Same difficulty-to-suffix mapping as readCurrentLevel; the result is passed on as the
        // all_seconds extra when a level game is resumed.
        SharedPreferences prefs = getSharedPreferences("GAME", MODE_PRIVATE);
        int difficulty = prefs.getInt("DIFFICULTY", 1);
        if (difficulty == 0) {
            return prefs.getInt("CURRENT_SECONDS_0", 0);
        } else if (difficulty == 1) {
            return prefs.getInt("CURRENT_SECONDS_1", 0);
        } else {
            return prefs.getInt("CURRENT_SECONDS_2", 0);
        }
    }

    // Reading and writing the difficulty.
    public void writeDifficulty(int difficulty) {
        // No range check is made; the value is stored as given and committed synchronously before
        // returning.
        SharedPreferences.Editor editor = getSharedPreferences("GAME", MODE_PRIVATE).edit();
        editor.putInt("DIFFICULTY", difficulty);
        editor.commit();
    }

    public int readDifficulty() {
        SharedPreferences prefs = getSharedPreferences("GAME", MODE_PRIVATE);
        // An unset difficulty reads as 1, as in every other reader, so a first launch shows medium.
        return prefs.getInt("DIFFICULTY", 1);
    }

    // Reading and writing the sound setting
    public boolean readSound() {
        SharedPreferences prefs = getSharedPreferences("GAME", MODE_PRIVATE);
        // Sound counts as on unless false has been stored.
        return prefs.getBoolean("SOUND", true);
    }

    public void writeSound(boolean sound) {
        SharedPreferences.Editor editor = getSharedPreferences("GAME", MODE_PRIVATE).edit();
        editor.putBoolean("SOUND", sound);
        editor.commit();
    }
}
