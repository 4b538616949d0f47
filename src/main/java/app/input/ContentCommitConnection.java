/*
 * Wraps an InputConnection so that content committed by the input method is first offered to a
 * listener. It reaches the wrapped connection only when the listener declines.
 */
package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitConnection extends InputConnectionWrapper {

    public final CommitContentListener listener;

    public ContentCommitConnection(InputConnection inputConnection, MultiCallback listener) {
        super(inputConnection, false);
        this.listener = listener;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        // The info is wrapped only on API 25 and up when it is non-null. Otherwise the listener
        // receives null.
        CommittedContent inputContentInfoCompat = inputContentInfo == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ? null : new CommittedContent(new CommittedContent.Impl(inputContentInfo));
        if (listener.insertContent(inputContentInfoCompat, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
