package p4;

import android.view.View;

import com.soltatro.camperff.activity.ActivityExoPlayer;

/** Click listener, in the style of DialogClickListener. Kind 5: fast-forwards the player 10 s. */
public final class e_2 implements View.OnClickListener {

    public final ActivityExoPlayer target;
    public final int kind;

    public e_2(ActivityExoPlayer target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 5:
                target.player.seekTo(target.player.getCurrentPosition() + 10000);
                break;
            default:
                break;
        }
    }
}
