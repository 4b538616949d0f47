/*
 * Handles a tap in a context menu list by matching the tapped item's text against localized menu
 * labels, acting on the stored URL, and then closing the dialog.
 */
package app.browser;

import android.view.View;
import android.widget.AdapterView;

import app.view.MessageUtil;
import app.web.WebUtils;

import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

public final class ContextMenuClickListener implements AdapterView.OnItemClickListener {

    public final BrowserActivity activity;
    public final List items;
    public final String url;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ContextMenuClickListener(BrowserActivity activity, ArrayList items, String url, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.items = items;
        this.url = url;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView av, View v, int i, long id) {
        // Items must be strings. The tapped text is compared with the labels rather than matched
        // by position, so the order of the list does not matter.
        String text = (String) items.get(i);
        if (text.equals(activity.getString(R.string.main_menu_new_tab))) {
            activity.addTab(activity.getString(R.string.album_untitled), url, false, null);
            MessageUtil.show(activity, activity.getString(R.string.toast_new_tab_successful));
        } else if (text.equals(activity.getString(R.string.main_menu_copy_link))) {
            // Only this branch checks for a null URL.
            if (url != null) {
                WebUtils.copyToClipboard(activity, url);
            }
        } else if (text.equals(activity.getString(R.string.main_menu_save))) {
            WebUtils.download(activity, url, url, "image/*");
        }

        // Runs on every tap, including taps on text that matches no label.
        dialog.hide();
        dialog.dismiss();
    }
}
