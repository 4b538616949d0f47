package app.browser;

import android.view.MotionEvent;
import android.view.View;

import com.soltatro.camperff.activity.BrowserActivity;

/**
 * Touch feedback of the relayout done button: dimmed while pressed. The touch is not consumed,
 * so the click still reaches RelayoutClickListener.
 */
public final class GridTouchListener implements View.OnTouchListener {

    public GridTouchListener(BrowserActivity activity) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(1f);
                break;
        }
        return false;
    }
}
