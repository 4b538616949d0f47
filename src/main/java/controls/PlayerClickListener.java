package controls;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.soltatro.camperff.activity.ActivityExoPlayer;

/**
 * Clicks on the player screen. Kind 0 (header): shows the
 * player's controls, or hides them when fully shown. Kind 1 (full-screen button): switches
 * between landscape and portrait.
 */
public final class PlayerClickListener implements View.OnClickListener {

    public final ActivityExoPlayer activity;
    public final int kind;

    public PlayerClickListener(ActivityExoPlayer activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                if (activity.playerView.isControllerFullyVisible()) {
                    activity.playerView.hideController();
                } else {
                    activity.playerView.showController();
                }
                break;
            case 1:
                // Anything but an explicit landscape request (also the unset start) goes landscape.
                boolean landscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                activity.setRequestedOrientation(landscape
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                break;
        }
    }
}
