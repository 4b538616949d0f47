/*
 * Click listener whose three stored references are cast according to type. Type 0 serves the HTTP
 * sign-in dialog: source and textView are the username and password fields, target the
 * HttpAuthHandler. Any other type expects a PreferenceHolder, a CheckBox and SharedPreferences; a
 * checked box stores false under the showDownloadNotice key, an unchecked one writes nothing.
 * Objects of other classes make the casts throw ClassCastException.
 */
package app.browser2;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.webkit.HttpAuthHandler;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.soltatro.camperff.R;

import app.downloads.PreferenceHolder;

public final class FormDialogClickListener implements DialogInterface.OnClickListener {
    public final Object source;
    public final Object target;

    public final int type;
    public final TextView textView;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch(this.type) {
            case 0:
                EditText usernameEditText = (EditText) this.source;
                EditText passwordEditText = (EditText) this.textView;
                ((HttpAuthHandler) this.target).proceed(usernameEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
                return;
            default:
                PreferenceHolder preferenceHolder = (PreferenceHolder) this.source;
                CheckBox checkBox = (CheckBox) this.textView;
                SharedPreferences sharedPreferences = (SharedPreferences) this.target;
                if(checkBox.isChecked()) {
                    sharedPreferences.edit().putBoolean(preferenceHolder.owner.getContext().getString(R.string.showDownloadNotice), false).apply();
                }
        }
    }

    public FormDialogClickListener(Object source, TextView textView, Object target, int type) {
        this.type = type;
        this.source = source;
        this.textView = textView;
        this.target = target;
    }
}
