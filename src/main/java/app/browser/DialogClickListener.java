/*
 * Runs one of several confirm actions for a dialog button on the object held in target, chosen by
 * kind. Which button was pressed is ignored.
 */
package app.browser;

import android.content.DialogInterface;
import android.os.Message;
import android.webkit.SslErrorHandler;

import app.downloads.DownloadsHost;
import app.downloads.DownloadsPanel;
import app.downloads.DownloadsRunnable;
import app.downloads.list.DownloadsAdapter;

import com.soltatro.camperff.activity.BrowserActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 clears the activity's records and refreshes it, 1 proceeds past an SSL error, 2
        // sends the message, and any other kind clears a downloads panel.
        switch (kind) {
            case 0:
                ((BrowserActivity) target).records.clear();
                ((BrowserActivity) target).refresh();
                break;
            case 1:
                ((SslErrorHandler) target).proceed();
                break;
            case 2:
                ((Message) target).sendToTarget();
                break;
            default:
                DownloadsPanel panel = (DownloadsPanel) target;
                panel.items.clear();
                DownloadsAdapter adapter = panel.listAdapter;
                // With no adapter, the reload and the posted runnable are skipped, but the host is
                // still told that the items were cleared.
                if (adapter != null) {
                    adapter.submit(panel.loadItems());
                    // The runnable is posted only when the list view already has an adapter
                    // attached.
                    if (panel.listView.getAdapter() != null) {
                        panel.listView.post(new DownloadsRunnable(panel, 20));
                    }
                }
                ((DownloadsHost) panel.host).onCleared();
                break;
        }
    }
}
