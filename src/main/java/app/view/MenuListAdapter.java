package app.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltatro.camperff.R;

import java.util.List;

/**
 * Shows the labels of a menu dialog, one row each.
 */
public final class MenuListAdapter extends BaseAdapter {

    public final Activity activity;
    public final List<String> items;

    public MenuListAdapter(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) activity.getLayoutInflater().inflate(R.layout.menu_list_item, parent, false);
        }
        view.setText(items.get(position));
        return view;
    }
}
