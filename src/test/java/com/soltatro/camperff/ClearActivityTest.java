/*
 * Robolectric tests of the clear-data screen. startWithData seeds one bookmark row, one history
 * row and a cache file; each test then sets choices, runs the done action and checks what is gone.
 * rows reads counts through a separate helper, so the checks see committed data. The last test
 * covers the result the screen returns, whose DB_CHANGE extra tells the caller whether anything
 * was cleared.
 */
package com.soltatro.camperff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.database.DatabaseHelper;
import app.view.MessageUtil;

import com.soltatro.camperff.activity.ClearActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClearActivityTest {

    /**
     * Opens and closes its own helper, so each count reflects what the activity wrote.
     */
    private long rows(ClearActivity activity, String table) {
        DatabaseHelper helper = new DatabaseHelper(activity);
        long n = android.database.DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
        helper.close();
        return n;
    }

    /**
     * The activity is set up before seeding so that its database and cache directory exist; the
     * rows use the table and column names the helper defines.
     */
    private ActivityController<ClearActivity> startWithData() throws Exception {
        ActivityController<ClearActivity> controller = Robolectric.buildActivity(ClearActivity.class).setup();
        ClearActivity activity = controller.get();
        DatabaseHelper helper = new DatabaseHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String table : new String[]{"BOOKMARKS", "HISTORY"}) {
            ContentValues values = new ContentValues();
            values.put("TITLE", "t");
            values.put("URL", "http://127.0.0.1/");
            db.insert(table, null, values);
        }
        helper.close();
        // A cache file whose removal shows that the cache was cleared.
        assertTrue(new File(activity.getCacheDir(), "page.tmp").createNewFile());
        return controller;
    }

    @Test
    public void untouchedChoicesClearCacheAndHistoryOnly() throws Exception {
        ClearActivity activity = startWithData().get();
        // With the choices as first shown, done clears history and cache but keeps bookmarks, and
        // it reports through the shared MessageUtil toast.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.clear_menu_done_all));
        assertEquals(0, rows(activity, "HISTORY"));
        assertEquals(1, rows(activity, "BOOKMARKS"));
        assertFalse(new File(activity.getCacheDir(), "page.tmp").exists());
        assertEquals(activity.getString(R.string.toast_clear_successful), ShadowToast.getTextOfLatestToast());
        assertSame(MessageUtil.toast, ShadowToast.getLatestToast());
    }

    @Test
    public void tickedChoicesAreCleared() throws Exception {
        ClearActivity activity = startWithData().get();
        // Each box carries its preference key as its tag, and the cache box's parent holds all of
        // the boxes.
        LinearLayout boxes = (LinearLayout) activity.findViewById(android.R.id.content).findViewWithTag(activity.getString(R.string.sp_clear_cache)).getParent();
        ((CheckBox) boxes.findViewWithTag(activity.getString(R.string.sp_clear_bookmarks))).setChecked(true);
        ((CheckBox) boxes.findViewWithTag(activity.getString(R.string.sp_clear_cache))).setChecked(false);
        ((CheckBox) boxes.findViewWithTag(activity.getString(R.string.sp_clear_history))).setChecked(false);
        ((CheckBox) boxes.findViewWithTag(activity.getString(R.string.sp_clear_cookie))).setChecked(true);
        ((CheckBox) boxes.findViewWithTag(activity.getString(R.string.sp_clear_form_data))).setChecked(true);
        // A cookie is set so that clearing shows up through hasCookies.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "a=b");
        // Only ticked items change: bookmarks, cookies and form data go, while history and cache
        // stay.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.clear_menu_done_all));
        assertEquals(0, rows(activity, "BOOKMARKS"));
        assertEquals(1, rows(activity, "HISTORY"));
        assertTrue(new File(activity.getCacheDir(), "page.tmp").exists());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(shadowOf(WebViewDatabase.getInstance(activity)).wasClearFormDataCalled());
    }

    @Test
    public void leavingReportsWhetherDataWasCleared() throws Exception {
        ClearActivity activity = Robolectric.buildActivity(ClearActivity.class).setup().get();
        // Leaving without clearing still returns RESULT_OK, with DB_CHANGE false.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("DB_CHANGE", true));
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(ClearActivity.class).setup().get();
        // After clearing, leaving through the home button reports DB_CHANGE true.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.clear_menu_done_all));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("DB_CHANGE", false));
        assertTrue(activity.isFinishing());
    }
}
