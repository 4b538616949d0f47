package app.content;

import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

public final class ContentReceivers {

    /**
     * Hands the payload to the view's content receiver and returns what it did not take, or null
     * when it took everything.
     */
    public static ContentPayload performReceiveContent(View view, ContentPayload payload) {
        ContentInfoCompat info = new ContentInfoCompat.Builder(payload.clip, payload.source)
                .setLinkUri(payload.linkUri).setExtras(payload.extras).build();
        ContentInfoCompat rest = ViewCompat.performReceiveContent(view, info);
        if (rest == null) {
            return null;
        }
        return new ContentPayload(rest.getClip(), rest.getSource(), rest.getLinkUri(), rest.getExtras());
    }
}
