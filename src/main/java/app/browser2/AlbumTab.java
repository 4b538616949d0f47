package app.browser2;

import android.view.View;

/**
 * A tab of the browser screen: a web page (BrowserView) or the home grid (NinjaRelativeLayout).
 * Each tab has a cover in the tab strip; a tap on the cover shows the tab.
 */
public interface AlbumTab {

    /**
     * The tab's cover in the tab strip (layout album_cover).
     */
    View getAlbumView();
}
