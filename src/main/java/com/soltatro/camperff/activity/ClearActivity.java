/*
 * Hosts ClearFragment and, when the done menu item is picked, wipes the browsing data that the
 * stored preferences select. That data can be bookmark and history rows in the app database, the
 * cache directory, WebView cookies, form data and saved HTTP auth passwords. The dbChanged flag
 * records that a clear ran, and both the up button and the back key return it to the caller in the
 * DB_CHANGE extra with RESULT_OK.
 */
package com.soltatro.camperff.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cleanup.CookieCallback;
import cleanup.FileUtil;

import com.soltatro.camperff.R;

import app.database.DatabaseHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import settings.ClearFragment;

import app.view.MessageUtil;

public class ClearActivity extends AppCompatActivity {

    /**
     * Becomes true after any run of the clear action, even one with no option selected, and is not
     * reset while the screen lives.
     */
    public boolean dbChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Create the fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        ClearFragment fragment = new ClearFragment();
        transaction.add(android.R.id.content, fragment, null);
        transaction.commit();
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clear_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.clear_menu_done_all:

                // The preference defaults differ: cache and history are cleared unless switched
                // off, the other four only when switched on.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

                boolean bookmarks = prefs.getBoolean(getString(R.string.sp_clear_bookmarks), false);
                boolean cache = prefs.getBoolean(getString(R.string.sp_clear_cache), true);
                boolean cookies = prefs.getBoolean(getString(R.string.sp_clear_cookie), false);
                boolean formdata = prefs.getBoolean(getString(R.string.sp_clear_form_data), false);
                boolean history = prefs.getBoolean(getString(R.string.sp_clear_history), true);
                boolean passwords = prefs.getBoolean(getString(R.string.sp_clear_passwords), false);

                // The dialog is shown and dismissed within this same call, because all the clears
                // below run inside it.
                ProgressDialog alertDialog = new ProgressDialog(this);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.toast_wait_a_minute));
                alertDialog.show();

                if (bookmarks) {
                    // Opens the app database, deletes every bookmark row and closes the helper.
                    // History is cleared the same way below.
                    SQLiteOpenHelper dH = new DatabaseHelper(this);
                    SQLiteDatabase mDatabase = dH.getWritableDatabase();
                    mDatabase.execSQL("DELETE FROM BOOKMARKS");
                    dH.close();
                }
                
                if (cache) {
                    // Any exception while deleting the cache is swallowed, so the success message
                    // still shows.
                    try {
                        File dir = this.getCacheDir();
                        if (dir != null && dir.isDirectory())
                            FileUtil.deleteDir(dir);
                    } catch (Exception ignored) {}
                }
                
                if (cookies) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    // Pending cookies are flushed to storage first. removeAllCookies then
                    // completes asynchronously and reports to CookieCallback.
                    cookieManager.flush();
                    cookieManager.removeAllCookies(new CookieCallback());
                }
                
                if (formdata) {
                    WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(this);
                    webViewDatabase.clearFormData();
                }

                if (history) {
                    SQLiteOpenHelper dH = new DatabaseHelper(this);
                    SQLiteDatabase mDatabase = dH.getWritableDatabase();
                    mDatabase.execSQL("DELETE FROM HISTORY");
                    dH.close();
                }
               
                if (passwords) {
                    WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(this);
                    webViewDatabase.clearHttpAuthUsernamePassword();
                }
                
                alertDialog.hide();
                alertDialog.dismiss();

                dbChanged = true;

                MessageUtil.show(this, getString(R.string.toast_clear_successful));

                return true;

            // Up returns the flag the same way the back key does in onKeyDown.
            case android.R.id.home:
            
                Intent intent = new Intent();
                intent.putExtra("DB_CHANGE", dbChanged);
                setResult(RESULT_OK, intent);
                
                this.finish();

                return true;
        }
        // Other menu items are reported as handled without any action.
        return true;
    }





    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken over; other keys keep the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent intent = new Intent();
        intent.putExtra("DB_CHANGE", dbChanged);
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }


}
