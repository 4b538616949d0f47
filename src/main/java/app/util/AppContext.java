package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;

/**
 * The activity on screen, for the page dialogs, and the intents that leave the app.
 */
public final class AppContext {

    public static Context context;

    public static void share(Activity activity, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * A mail to the mailto: link's address, with its subject, body and copy receivers.
     */
    public static Intent createMailIntent(MailTo mailTo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        return intent;
    }
}
