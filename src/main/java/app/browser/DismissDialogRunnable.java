/*
 * Hides and then dismisses the dialog it was built with, each time it runs.
 */
package app.browser;

public final class DismissDialogRunnable implements Runnable {

    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissDialogRunnable(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.hide();
        dialog.dismiss();
    }
}
