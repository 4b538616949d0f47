/*
 * Shows a rename dialog as soon as it is constructed, so a subclass only supplies onRename.
 * Pressing OK hands the trimmed text to onRename, Cancel just closes the dialog, and every
 * dismissal ends in onDismiss, which does nothing unless a subclass overrides it.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.soltatro.camperff.R;

/**
 * Shows an edit dialog (layout dialog_edit) holding the given name; OK hands the edited name to
 * onRename. Dismissing the dialog calls onDismiss.
 */
public abstract class RenameDialog implements DialogInterface.OnDismissListener {
    public final EditText editText;
    public final AlertDialog dialog;

    public RenameDialog(Context context, String name) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
        editText = view.findViewById(R.id.dialog_edit);
        editText.setText(name);
        // The cursor goes to the end of the name; name must not be null.
        editText.setSelection(name.length());
        // Only OK has a listener; Cancel closes the dialog without calling onRename.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rename)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (d, which) -> onRename(editText.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(this);
        // Setting the soft input mode before show() lets the keyboard open together with the
        // dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    public abstract void onRename(String name);

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
