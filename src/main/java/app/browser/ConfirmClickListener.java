/*
 * Runs the positive action of a confirmation dialog, choosing the action from a type code and
 * casting the stored target to the object that type expects. Type 0 deletes a video row, 1 removes
 * a fragment, 2 cancels an SSL error handler and 3 sends a message; any other value cancels an
 * HTTP auth handler.
 */
package app.browser;

import android.content.DialogInterface;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;

import app.browser2.FragmentHolder;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick; the target passed alongside must match it, or the cast in
     * that branch fails.
     */
    public final int    actionType;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (this.actionType) {
            case 0: {
                VideoListController.VideoAdapter.VideoViewHolder handlerHolder = (VideoListController.VideoAdapter.VideoViewHolder) this.target;
                // Removes the item at the holder's current adapter position from the controller's
                // list, before the adapter is reset and notified.
                handlerHolder.getOwnerAdapter().getController().videos.remove(handlerHolder.getAbsoluteAdapterPosition());
                VideoListController.VideoAdapter adapter = handlerHolder.getOwnerAdapter();
                // Clears the expanded-row index because the removal shifts later positions down.
                adapter.selectedPosition = -1;
                adapter.notifyDataSetChanged();
                ((RecyclerBrowserHelper) adapter.getController()).activity2.onVideosChanged();
                break;
            }
            case 1: {
                // Remove the owning fragment
                FragmentHolder fragmentHolder = (FragmentHolder) this.target;
                androidx.fragment.app.FragmentManager fragmentManager = fragmentHolder.outerAdapter.outerController.requireActivity().getSupportFragmentManager();

                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragmentHolder.outerAdapter.outerController);
                transaction.commit();
                break;
            }
            case 2: {
                ((SslErrorHandler) this.target).cancel();
                break;
            }
            case 3: {
                ((Message) this.target).sendToTarget();
                break;
            }
            default: {
                ((HttpAuthHandler) this.target).cancel();
            }
        }
    }

    public ConfirmClickListener(Object target, int type) {
        this.actionType = type;
        this.target = target;
    }
}
