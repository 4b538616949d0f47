/*
 * Passes activity1 and the RecyclerView to VideoListController, and keeps the first activity
 * argument separately as activity2.
 */
package app.browser;

import androidx.recyclerview.widget.RecyclerView;

import com.soltatro.camperff.activity.BrowserActivity;

public final class RecyclerBrowserHelper extends VideoListController {

    public final BrowserActivity activity2;

    public RecyclerBrowserHelper(BrowserActivity activity, BrowserActivity activity1, RecyclerView recyclerView) {
        super(activity1, recyclerView);
        this.activity2 = activity;
    }
}
