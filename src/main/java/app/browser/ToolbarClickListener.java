/*
 * Routes clicks from several toolbar and panel buttons to activity actions, with an action code
 * fixed at construction choosing the branch. Codes 0 and 1 open panels, 2 finds the previous match
 * of the search text, 3 and the default call back into the activity, and 4 adds the current page
 * to the home grid with a captured thumbnail.
 */
package app.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.soltatro.camperff.R;
import com.soltatro.camperff.activity.BrowserActivity;

import java.io.FileOutputStream;
import java.util.List;

import app.database.BookmarkDatabase;
import app.browser2.AlbumTab;
import app.util.IconLoader;
import app.view.BrowserView;
import app.view.HomeItem;
import app.view.MessageUtil;

public final class ToolbarClickListener implements View.OnClickListener {

    public final int            action;
    public final BrowserActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                this.activity.openPanel(256);
                break;
            }
            case 1: {
                this.activity.openPanel(258);
                break;
            }
            case 2: {
                // An empty search box only shows a toast; otherwise the keyboard is hidden and, if
                // the tab is a web page, findNext(false) steps back to the previous match.
                if (this.activity.searchBox.getText().toString().isEmpty())
                    MessageUtil.show(this.activity, this.activity.getString(R.string.toast_input_empty));
                else {
                    this.activity.hideSoftInput(this.activity.searchBox);
                    AlbumTab albumTab = this.activity.currentTab;
                    WebView webView;
                    if (albumTab instanceof BrowserView) {
                        webView = (BrowserView) albumTab;
                        webView.findNext(false);
                    }
                }
                break;
            }
            case 3: {
                this.activity.onSearchAction();
                break;
            }
            case 4: {
                boolean success;
                BrowserActivity browserActivity = this.activity;
                // A tab that is not a web page cannot be added to home.
                if (!browserActivity.isCurrentTabWebView()) {
                    MessageUtil.show(this.activity, this.activity.getString(R.string.toast_add_bookmark_failed));
                    return;
                }

                WebView webView = (BrowserView) browserActivity.currentTab;
                BookmarkDatabase bookmarkDatabase = new BookmarkDatabase(browserActivity);
                bookmarkDatabase.open(true);

                // A URL already in the grid is not added twice; the database is closed and the
                // views refreshed before returning.
                if (bookmarkDatabase.existsInGrid(webView.getUrl())) {
                    MessageUtil.show(browserActivity, browserActivity.getString(R.string.toast_already_exist_in_home));
                    bookmarkDatabase.close();
                    browserActivity.refreshBookmarkViews();
                    return;
                }

                String title = webView.getTitle().trim();
                String url   = webView.getUrl().trim();

                // The thumbnail is a snapshot of the page at the activity's preview size.
                Bitmap icon = IconLoader.capture(webView, browserActivity.previewWidth, browserActivity.previewHeight, Bitmap.Config.ARGB_8888);
                // The image file is named from the current time in milliseconds plus .png.
                String imageName = System.currentTimeMillis() + ".png";

                List<HomeItem> items = bookmarkDatabase.listGrid();
                // The grid's current size becomes the new item's first constructor value; with
                // five items listed it receives 5.
                int count = items.size();

                HomeItem item = new HomeItem(count, title, url, imageName);

                // The quality value has no effect on PNG.
                try (FileOutputStream fileOutputStream = browserActivity.openFileOutput(imageName, Context.MODE_PRIVATE)) {
                    icon.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    success = true;

                } catch (Exception ignored) {
                    // Any write failure leaves success false; the try block closes the stream
                    // either way.
                    success = false;
                }

                MessageUtil.show(
                        browserActivity,
                        browserActivity.getString(
                                success && bookmarkDatabase.addGridItem(item) ?
                                        R.string.toast_add_to_home_successful : R.string.toast_add_to_home_failed
                        )
                );

                bookmarkDatabase.close();
                browserActivity.refreshBookmarkViews();
                break;
            }
            default: {
                this.activity.onMenuAction();
            }
        }
    }

    public ToolbarClickListener(BrowserActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
