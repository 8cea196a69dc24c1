/*
 * Stand-in for the easing library com.daasuu.ei, which no registry here serves. It holds only the
 * ease that WinActivity names; EasingInterpolator does the easing.
 */
package com.daasuu.ei;

public enum Ease {
    BOUNCE_IN_OUT
}
