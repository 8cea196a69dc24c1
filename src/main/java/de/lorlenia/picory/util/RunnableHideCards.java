/*
 * Turns every face-up card face down with the same two-stage scaleX flip MemoryButton uses to
 * reveal one, swapping in the back image at the midpoint.
 */
package de.lorlenia.picory.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import de.lorlenia.picory.R;
import de.lorlenia.picory.models.MemoryButton;

import java.util.ArrayList;

public class RunnableHideCards implements Runnable {

    private ImageButton imageButton;
    private ArrayList<MemoryButton> buttons;

    public RunnableHideCards(ImageButton imageButton, ArrayList<MemoryButton> buttons) {
        this.imageButton = imageButton;
        this.buttons = buttons;
    }

    @Override
    public void run() {
        //  Turn all open cards back over
        for (int i = 0; i < buttons.size(); i++) {
            // Only state 1 is checked; cards in any other state keep their face.
            if (buttons.get(i).getButtonState() == 1) {
                // State is reset before the animation starts, so running this again right away
                // skips cards already turning back.
                buttons.get(i).setButtonState(0);

                final ImageButton imageButton = buttons.get(i).getButton();
                final ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(imageButton, "scaleX", 1f, 0f);
                final ObjectAnimator secondAnimator = ObjectAnimator.ofFloat(imageButton, "scaleX", 0f, 1f);
                firstAnimator.setInterpolator(new DecelerateInterpolator());
                secondAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                firstAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Swapped while the button is zero wide, then secondAnimator grows it back
                        // to full width.
                        imageButton.setImageResource(R.drawable.memory_back);
                        secondAnimator.start();
                    }
                });
                firstAnimator.start();
            }
        }
    }
}
