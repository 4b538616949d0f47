package app.input;

import android.os.Bundle;

/**
 * Receives content an IME commits through a ContentCommitConnection.
 */
public interface CommitContentListener {

    /** Returns true when the content was fully taken. */
    boolean insertContent(CommittedContent content, int flags, Bundle bundle);
}
