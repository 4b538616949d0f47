package app.view;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.soltatro.camperff.R;

import java.util.List;

/**
 * Shows the labels of a menu dialog, one row each.
 */
public final class MenuListAdapter extends ArrayAdapter<String> {

    public MenuListAdapter(Activity activity, List<String> items) {
        super(activity, R.layout.menu_list_item, items);
    }
}
