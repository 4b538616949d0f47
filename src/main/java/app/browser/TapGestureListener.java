/*
 * Turns a single tap into a click on the activity's action view. Returning true marks the tap as
 * handled.
 */
package app.browser;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.soltatro.camperff.activity.BrowserActivity;

public final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final BrowserActivity activity;

    public TapGestureListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        activity.actionView.performClick();
        return true;
    }
}
