/*
 * Feeds home pages to an AdapterView and uses each position as its id. It reuses recycled row
 * views, and refills every row's title and cover. The cover is decoded from the app-private file
 * the item names.
 */
package app.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltatro.camperff.R;

import java.io.InputStream;
import java.util.List;

/**
 * Shows the home grid's pages: each with its saved picture and title.
 */
public final class HomeGridAdapter extends BaseAdapter {

    public final Context context;
    public final List<HomeItem> items;

    public HomeGridAdapter(Context context, List<HomeItem> items) {
        this.context = context;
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
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the last page's data, which is why the title and cover are
        // both set again below.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.home_item, parent, false);
        HomeItem item = items.get(position);
        ((TextView) view.findViewById(R.id.home_item_title)).setText(item.title);
        ImageView cover = view.findViewById(R.id.home_item_cover);
        // A missing picture leaves the cover empty.
        try (InputStream in = context.openFileInput(item.filename)) {
            cover.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            // Without this, a reused row would keep showing the previous page's picture.
            cover.setImageDrawable(null);
        }
        return view;
    }
}
