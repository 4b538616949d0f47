/*
 * Builds, in code, a vertical list of check boxes: one for each entry of KEYS, labelled from
 * LABELS at the same index. Each box starts from the preference stored under its key and writes
 * that preference back whenever it is ticked or cleared.
 */
package settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.soltatro.camperff.R;

/**
 * One check box for each kind of data ClearActivity can clear, kept in the default preferences
 * under the sp_clear_* keys. Cache and history are chosen until the user changes them.
 */
public class ClearFragment extends Fragment {

    /**
     * KEYS and LABELS are read by a shared index, so they must keep the same length and order.
     */
    private static final int[] KEYS = {R.string.sp_clear_bookmarks, R.string.sp_clear_cache,
            R.string.sp_clear_cookie, R.string.sp_clear_form_data, R.string.sp_clear_history,
            R.string.sp_clear_passwords};
    private static final int[] LABELS = {R.string.clear_bookmarks, R.string.clear_cache,
            R.string.clear_cookie, R.string.clear_form_data, R.string.clear_history,
            R.string.clear_passwords};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < KEYS.length; i++) {
            String key = getString(KEYS[i]);
            CheckBox box = new CheckBox(requireContext());
            box.setText(LABELS[i]);
            box.setTag(key);
            // With no stored value only cache and history start checked, so a fresh install shows
            // two of the six boxes ticked.
            box.setChecked(prefs.getBoolean(key, KEYS[i] == R.string.sp_clear_cache || KEYS[i] == R.string.sp_clear_history));
            // apply saves asynchronously, so each change is kept without a separate save step.
            box.setOnCheckedChangeListener((button, checked) -> prefs.edit().putBoolean(key, checked).apply());
            layout.addView(box);
        }
        return layout;
    }
}
