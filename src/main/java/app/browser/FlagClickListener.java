package app.browser;

import android.content.DialogInterface;

import app.downloads.DownloadsPanel;
import app.downloads.InProgressDownloadsFragment;

import com.soltatro.camperff.activity.BrowserActivity;

/**
 * Whatever kind is given, onClick only reads one static value and keeps nothing, so a click
 * changes no state here.
 */
public final class FlagClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public FlagClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                final boolean timerActive = BrowserActivity.timerActive;
                break;
            case 1:
                int mode = DownloadsPanel.mode;
                break;
            default:
                int index = InProgressDownloadsFragment.ViewHolder.defaultViewType;
                break;
        }
    }
}
