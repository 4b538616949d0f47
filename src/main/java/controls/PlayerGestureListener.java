package controls;

import android.media.AudioManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.ActivityExoPlayer;

/**
 * Player screen touch listener. Kind 1 (the player view): a vertical swipe
 * on the right half sets the music volume, on the left half the window brightness, a whole screen
 * height for the whole range; a horizontal swipe seeks, a whole view width for SEEK_SPAN_MS. The
 * volume or the seek target shows in a dialog until the finger lifts, and the seek is made then.
 * A touch that does not become a swipe is left to the view, whose tap toggles the controls.
 */
public final class PlayerGestureListener implements View.OnTouchListener {

    public static final long SEEK_SPAN_MS = 120000;

    public final ActivityExoPlayer target;
    public final int kind;

    public PlayerGestureListener(ActivityExoPlayer target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 1:
                return swipe(target, view, event);
            default:
                return false;
        }
    }

    private static boolean swipe(ActivityExoPlayer a, View view, MotionEvent event) {
        // Started without "keyplay" there is no player: a swipe changes nothing.
        if (a.player == null) {
            return false;
        }
        float dx = event.getX() - a.startX;
        float dy = a.startY - event.getY();
        boolean seeking = a.seekDialog != null && a.seekDialog.isShowing();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                a.startX = event.getX();
                a.startY = event.getY();
                a.maxVolume = a.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                a.startVolume = a.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                a.isVolumeGesture = a.isBrightnessGesture = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(a).getScaledTouchSlop();
                if (!a.isVolumeGesture && !a.isBrightnessGesture && !seeking) {
                    if (Math.abs(dy) > slop && Math.abs(dy) > Math.abs(dx)) {
                        a.isVolumeGesture = a.startX > view.getWidth() / 2f;
                        a.isBrightnessGesture = !a.isVolumeGesture;
                    } else if (Math.abs(dx) > slop) {
                        if (a.seekDialog == null) {
                            View layout = LayoutInflater.from(a).inflate(R.layout.jz_dialog_progress, null);
                            a.seekProgress = layout.findViewById(R.id.jz_seek_progress);
                            a.seekText = layout.findViewById(R.id.jz_seek_text);
                            a.seekDialog = a.createGestureDialog(layout);
                        }
                        a.seekDialog.show();
                    } else {
                        return false;
                    }
                }
                if (a.isVolumeGesture) {
                    // Each step adds its own travel, so startVolume keeps the fraction between steps.
                    a.startVolume = Math.max(0, Math.min(a.maxVolume, a.startVolume + dy * a.maxVolume / a.screenHeight));
                    a.startY = event.getY();
                    int volume = Math.round(a.startVolume);
                    a.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    if (a.volumeDialog == null) {
                        View layout = LayoutInflater.from(a).inflate(R.layout.jz_dialog_volume, null);
                        a.volumeIcon = layout.findViewById(R.id.jz_volume_icon);
                        a.volumeProgress = layout.findViewById(R.id.jz_volume_progress);
                        a.volumeText = layout.findViewById(R.id.jz_volume_text);
                        a.volumeDialog = a.createGestureDialog(layout);
                    }
                    int percent = a.maxVolume == 0 ? 0 : volume * 100 / a.maxVolume;
                    a.volumeIcon.setImageResource(volume == 0 ? R.drawable.jz_volume_off : R.drawable.jz_volume_on);
                    a.volumeProgress.setProgress(percent);
                    a.volumeText.setText(a.getString(R.string.player_percent, percent));
                    a.volumeDialog.show();
                } else if (a.isBrightnessGesture) {
                    WindowManager.LayoutParams params = a.getWindow().getAttributes();
                    // Until set here the window follows the system brightness (0..255).
                    float brightness = params.screenBrightness >= 0 ? params.screenBrightness
                            : Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
                    params.screenBrightness = Math.max(0.01f, Math.min(1f, brightness + dy / a.screenHeight));
                    a.getWindow().setAttributes(params);
                    a.startY = event.getY();
                } else {
                    long position = seekPosition(a, view, dx);
                    long duration = a.player.getDuration();
                    a.seekText.setText(a.getString(R.string.player_seek_time, DateUtils.formatElapsedTime(position / 1000),
                            DateUtils.formatElapsedTime(Math.max(0, duration) / 1000)));
                    a.seekProgress.setProgress(duration > 0 ? (int) (position * 100 / duration) : 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean swiped = seeking || a.isVolumeGesture || a.isBrightnessGesture;
                if (seeking) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        a.player.seekTo(seekPosition(a, view, dx));
                    }
                    a.seekDialog.dismiss();
                }
                if (a.volumeDialog != null) {
                    a.volumeDialog.dismiss();
                }
                a.isVolumeGesture = a.isBrightnessGesture = false;
                return swiped;
            default:
                return false;
        }
    }

    /** The seek target for a horizontal travel of dx, kept within the item. */
    private static long seekPosition(ActivityExoPlayer a, View view, float dx) {
        long position = Math.max(0, a.player.getCurrentPosition() + (long) (dx * SEEK_SPAN_MS / view.getWidth()));
        long duration = a.player.getDuration();
        return duration > 0 ? Math.min(duration, position) : position;
    }
}
