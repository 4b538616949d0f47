package app.browser2;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a list shown by a fragment. ConfirmClickListener kind 1 removes that fragment
 * (outerAdapter.outerController) from its activity.
 */
public final class FragmentHolder extends RecyclerView.ViewHolder {
    public final Adapter outerAdapter;

    public FragmentHolder(View itemView, Adapter outerAdapter) {
        super(itemView);
        this.outerAdapter = outerAdapter;
    }

    /** The list's adapter, owned by the fragment that shows the list. */
    public abstract static class Adapter extends RecyclerView.Adapter<FragmentHolder> {
        public final Fragment outerController;

        public Adapter(Fragment outerController) {
            this.outerController = outerController;
        }
    }
}
