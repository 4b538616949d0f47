package app.browser;

import android.content.DialogInterface;

/**
 * Whatever kind is given, a click changes no state here.
 */
public final class FlagClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public FlagClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog closes itself; nothing else is done.
    }
}
