/*
 * Fills the browser's input box with the URL of a tapped suggestion row, submits it as a query,
 * and closes the input.
 */
package app.browser;

import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.web.WebUtils;

import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.BrowserActivity;

public final class SuggestionClickListener implements AdapterView.OnItemClickListener {

    public final BrowserActivity activity;

    public SuggestionClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView av, View v, int i, long id) {
        TextView textView = v.findViewById(R.id.complete_item_url);

        final String query = textView.getText().toString();

        // The text goes through WebUtils.toHtml and then Html.fromHtml, and is stored as a
        // spannable.
        activity.inputBox.setText(Html.fromHtml(WebUtils.toHtml(query)), TextView.BufferType.SPANNABLE);

        // The cursor is placed at the end of the raw query, and the query is submitted before the
        // input closes.
        activity.inputBox.setSelection(query.length());
        activity.submitQuery(query);
        activity.closeInput(activity.inputBox);
    }
}
