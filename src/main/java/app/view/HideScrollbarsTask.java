package app.view;

/**
 * Posted scrollbarDelay ms after a page has loaded: from then on the tab's scrollbars fade out as
 * soon as scrolling stops.
 */
public final class HideScrollbarsTask implements Runnable {

    public final BrowserView tab;

    public HideScrollbarsTask(BrowserView tab) {
        this.tab = tab;
    }

    @Override
    public void run() {
        tab.setScrollBarDefaultDelayBeforeFade(0);
    }
}
