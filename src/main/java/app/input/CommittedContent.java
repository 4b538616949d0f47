package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * Content an IME committed: a content URI, its description and an optional link URI.
 */
public final class CommittedContent {

    public final Impl impl;

    public CommittedContent(Impl impl) {
        this.impl = impl;
    }

    /** Hands every call on to the platform's InputContentInfo. */
    public static final class Impl {

        public final InputContentInfo info;

        public Impl(InputContentInfo info) {
            this.info = info;
        }

        public Object unwrap() {
            return info;
        }

        public Uri getContentUri() {
            return info.getContentUri();
        }

        public ClipDescription getDescription() {
            return info.getDescription();
        }

        public Uri getLinkUri() {
            return info.getLinkUri();
        }

        public void requestPermission() {
            info.requestPermission();
        }
    }
}
