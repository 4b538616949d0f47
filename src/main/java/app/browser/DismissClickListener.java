/*
 * Supplies a dialog button listener whose click adds nothing to the dialog's own closing, whatever
 * type it was built with; VideoListController uses type 0 for its No button.
 */
package app.browser;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final int action;

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // The dialog closes itself; no further action is taken
        switch (action) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            default: {
            }
        }
    }

    public DismissClickListener(int type) {
        this.action = type;
    }
}
