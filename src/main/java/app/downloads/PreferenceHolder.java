package app.downloads;

import android.view.View;

/**
 * The found-video row whose download notice is shown; the notice's OK button
 * (FormDialogClickListener type 1) reaches the app's strings through it.
 */
public final class PreferenceHolder {
    public final View owner;

    public PreferenceHolder(View owner) {
        this.owner = owner;
    }
}
