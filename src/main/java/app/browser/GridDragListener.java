package app.browser;

import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Drops on the home grid in edit mode: the dragged item (its position is the drag's local state)
 * moves to the position it is dropped on. The order is saved by RelayoutClickListener.
 */
public final class GridDragListener implements View.OnDragListener {

    public final List items;

    public GridDragListener(List items) {
        this.items = items;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DROP) {
            AbsListView gridView = (AbsListView) view;
            int from = (Integer) event.getLocalState();
            int to = gridView.pointToPosition((int) event.getX(), (int) event.getY());
            if (to == AbsListView.INVALID_POSITION || to == from) {
                return false;
            }
            this.items.add(to, this.items.remove(from));
            ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
        // Accepting the drag start keeps the grid receiving the drop.
        return true;
    }
}
