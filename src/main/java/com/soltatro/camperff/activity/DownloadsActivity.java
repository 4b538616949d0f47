/*
 * Shows the downloads list by adding DownloadsFragment into the main content view, with a slide
 * animation on entry. Five seconds after creation it posts a DownloadsRunnable. On every resume it
 * asks BrowserApp to show its interstitial, which appears only when one is pending and loaded.
 * Back first closes an open update-source fragment, and otherwise finishes the host of the
 * downloads page that BrowserApp holds.
 */
package com.soltatro.camperff.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import app.downloads.DownloadsRunnable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import downloads.DownloadsFragment;

import com.soltatro.camperff.BrowserApp;
import com.soltatro.camperff.R;

import androidx.appcompat.app.AppCompatActivity;

import update.UpdateSourceFragment;

public class DownloadsActivity extends AppCompatActivity {
    
    public static final int INITIAL_VALUE = 0;

    /**
     * Marker type with no members. BrowserApp.downloadsPage holds one, and onBackPressed casts it
     * to DownloadsFragment.
     */
    public interface DownloadPage {
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        setContentView(R.layout.content_main);

        Fragment newFrag = new DownloadsFragment();
        // Create the fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.main_content, newFrag, newFrag.getTag());
        transaction.commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        new Handler().postDelayed(new DownloadsRunnable(this, 18), 5000);
       
    }

    @Override
    public void onResume() {
        super.onResume();
        BrowserApp.instance.showInterstitial();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            
            case android.R.id.home:
                finish();
                return true;
        }
        // Items other than home are consumed without action.
        return true;
    }
    
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // The update-source page is found by its "updateSourcePage" tag. Removing it leaves this
        // screen open.
        UpdateSourceFragment tab = (UpdateSourceFragment) fm.findFragmentByTag("updateSourcePage");
        if (tab != null) {
            transaction.remove(tab);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.commit();
        } else {
            DownloadPage downloadsPage = BrowserApp.instance.downloadsPage;
            // When no downloads page is held, or it is not added, back does nothing, since
            // super.onBackPressed is never called.
            if (downloadsPage != null) {
                DownloadsFragment downloadsFragment = (DownloadsFragment) downloadsPage;
                if (downloadsFragment.isAdded())
                    downloadsFragment.getHostActivity().finish();
            }
        }
    }
}
