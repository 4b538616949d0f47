/*
 * When run, clears BrowserActivity.timerActive and then cancels the timer it holds, which also
 * discards any tasks still scheduled on that timer.
 */
package app.browser;

import com.soltatro.camperff.activity.BrowserActivity;

import java.util.Timer;
import java.util.TimerTask;

public final class CancelTimerTask extends TimerTask {

    public final Timer timer;

    public CancelTimerTask(Timer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        BrowserActivity.timerActive = false;
        timer.cancel();
    }
}
