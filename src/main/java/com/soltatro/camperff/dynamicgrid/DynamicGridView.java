package com.soltatro.camperff.dynamicgrid;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The home grid. In edit mode its items can be moved; the items wobble while it lasts when
 * animateInEditMode is set.
 */
public class DynamicGridView extends GridView {

    public boolean editModeEnabled = true;
    public boolean animateInEditMode = true;
    public boolean inEditMode = false;

    /**
     * Told when the grid's items change places.
     */
    public interface OnGridChangeListener {
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the wobble of every shown item.
     */
    public void startEditAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(getChildAt(i), "rotation", -2f, 2f);
            animator.setDuration(180);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }
}
