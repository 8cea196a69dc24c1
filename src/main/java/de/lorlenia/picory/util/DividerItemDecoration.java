/*
 * Reserves a fixed gap below every RecyclerView item and paints a divider into it, spanning the
 * list's width between its paddings. The divider comes from the theme's listDivider, or from a
 * drawable resource when the three-argument constructor is used.
 */
package de.lorlenia.picory.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView.ItemDecoration, which draws a divider
 * below every element in a vertical list.
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Holds one attribute, so index 0 of the styled array is the listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private final int verticalSpaceHeight;

    public DividerItemDecoration(Context context, final int verticalSpaceHeight) {
        //  Get the divider drawable from the theme
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();

        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    public DividerItemDecoration(Context context, final int verticalSpaceHeight, int resource) {
        //  Get the divider drawable from the theme
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();

        // The resource drawable replaces the themed one read just above.
        divider = ContextCompat.getDrawable(context, resource);
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int dividerLeft = parent.getPaddingLeft();
        int dividerRight = parent.getWidth() - parent.getPaddingRight();

        // Only attached children are walked, so dividers are drawn for the items currently laid
        // out.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int dividerTop = child.getBottom() + params.bottomMargin;
            // Starts just past the child's bottom margin and is as tall as the drawable's
            // intrinsic height, independent of verticalSpaceHeight.
            int dividerBottom = dividerTop + divider.getIntrinsicHeight();

            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom inset is set, so every item, the last included, gets the same gap.
        outRect.bottom = verticalSpaceHeight;
    }
}
