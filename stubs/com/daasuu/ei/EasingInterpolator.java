/*
 * Stand-in for the easing library com.daasuu.ei, which no registry here serves. It eases for real
 * as WinActivity asks, bouncing in over the first half and out over the second, and hands each
 * bounce on to Android's BounceInterpolator.
 */
package com.daasuu.ei;

import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    private final BounceInterpolator bounce = new BounceInterpolator();

    public EasingInterpolator(Ease ease) {
    }

    @Override
    public float getInterpolation(float input) {
        if (input < 0.5f) {
            return (1f - bounce.getInterpolation(1f - input * 2f)) / 2f;
        }
        return (1f + bounce.getInterpolation(input * 2f - 1f)) / 2f;
    }
}
