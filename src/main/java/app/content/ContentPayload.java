/*
 * Holds the content offered to a view: the clip, its source, an optional link URI and extras. Both
 * builders sit behind the Builder interface so callers set the link and extras the same way on any
 * API level and then call build(). Api31Builder hands every value to the platform builder and
 * copies the checked result out, while LegacyBuilder stores the values and passes them through as
 * given.
 */
package app.content;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

/**
 * Content offered to a view: a clip, where it came from (source), an optional link URI and extras.
 */
public final class ContentPayload {

    public final ClipData clip;
    public final int source;
    public final Uri linkUri;
    public final Bundle extras;

    public ContentPayload(ClipData clip, int source, Uri linkUri, Bundle extras) {
        this.clip = clip;
        this.source = source;
        this.linkUri = linkUri;
        this.extras = extras;
    }

    public interface Builder {

        void setLinkUri(Uri linkUri);

        void setExtras(Bundle extras);

        ContentPayload build();
    }

    /** API 31 and above: the platform's ContentInfo.Builder checks and holds the values. */
    public static final class Api31Builder implements Builder {

        /**
         * Created in the constructor with the clip and source; the setters below only add to it.
         */
        public final ContentInfo.Builder builder;

        public Api31Builder(ClipData clip, int source) {
            builder = new ContentInfo.Builder(clip, source);
        }

        @Override
        public void setLinkUri(Uri linkUri) {
            builder.setLinkUri(linkUri);
        }

        @Override
        public void setExtras(Bundle extras) {
            builder.setExtras(extras);
        }

        @Override
        public ContentPayload build() {
            ContentInfo info = builder.build();
            // Copying the values out gives callers a ContentPayload on every API level instead of
            // a ContentInfo, which exists only from API 31.
            return new ContentPayload(info.getClip(), info.getSource(), info.getLinkUri(), info.getExtras());
        }
    }

    /** Below API 31: holds the values itself. */
    public static final class LegacyBuilder implements Builder {

        public final ClipData clip;
        public final int source;
        /**
         * The link URI and the extras stay null unless their setters are called before build().
         */
        public Uri linkUri;
        public Bundle extras;

        public LegacyBuilder(ClipData clip, int source) {
            this.clip = clip;
            this.source = source;
        }

        @Override
        public void setLinkUri(Uri linkUri) {
            this.linkUri = linkUri;
        }

        @Override
        public void setExtras(Bundle extras) {
            this.extras = extras;
        }

        @Override
        public ContentPayload build() {
            // Unlike the platform builder, no value is checked here; build() may be called any
            // number of times.
            return new ContentPayload(clip, source, linkUri, extras);
        }
    }
}
