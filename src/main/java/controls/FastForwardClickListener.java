/*
 * Click listener that, when built with kind 5, moves the target activity's player 10 seconds past
 * its current position; any other kind ignores the click.
 */
package controls;

import android.view.View;

import com.soltatro.camperff.activity.ActivityExoPlayer;

/** Player screen click listener. Kind 5: fast-forwards the player 10 s. */
public final class FastForwardClickListener implements View.OnClickListener {

    public final ActivityExoPlayer target;
    public final int kind;

    public FastForwardClickListener(ActivityExoPlayer target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 5:
                target.player.seekTo(target.player.getCurrentPosition() + 10000);
                break;
            // Any kind other than 5 leaves the player untouched.
            default:
                break;
        }
    }
}
