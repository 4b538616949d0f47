package com.soltatro.camperff.dynamicgrid;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home grid. In edit mode its items can be moved; the items wobble while it lasts when
 * animateInEditMode is set.
 */
public class DynamicGridView extends GridView {

    public boolean editModeEnabled = true;
    public boolean animateInEditMode = true;
    public boolean inEditMode = false;
    public final List<ObjectAnimator> editAnimators = new ArrayList<>();

    /**
     * Told when the grid's items change places.
     */
    public interface OnGridChangeListener {
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Back in a window the grid is laid out again: until then it ignores taps and long presses.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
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
            editAnimators.add(animator);
        }
    }

    /**
     * Leaves edit mode: the wobble stops and taps open and long-press items again.
     */
    public void stopEditMode() {
        inEditMode = false;
        for (ObjectAnimator animator : editAnimators) {
            animator.cancel();
            ((View) animator.getTarget()).setRotation(0f);
        }
        editAnimators.clear();
    }

    /**
     * In edit mode a touch on an item drags it (its position is the drag's local state) instead
     * of tapping it; the grid's drag listener moves it where it is dropped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inEditMode) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION) {
                View item = getChildAt(position - getFirstVisiblePosition());
                item.startDragAndDrop(null, new View.DragShadowBuilder(item), position, 0);
            }
        }
        return true;
    }
}
