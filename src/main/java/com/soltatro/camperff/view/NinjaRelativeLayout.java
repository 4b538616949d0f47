/*
 * Home tab view that gives the tab switcher an album cover inflated from album_cover and titled
 * with the home title. The cover is built on the first request and the same view is returned after
 * that.
 */
package com.soltatro.camperff.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatro.camperff.R;

import app.browser2.AlbumTab;

/**
 * The home tab: holds the home grid (R.id.home_grid) of saved pages.
 */
public class NinjaRelativeLayout extends RelativeLayout implements AlbumTab {

    public View albumView;

    public NinjaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getAlbumView() {
        // The cover is inflated only once, so its title is set only here; later calls return the
        // cached view unchanged.
        if (albumView == null) {
            albumView = LayoutInflater.from(getContext()).inflate(R.layout.album_cover, null, false);
            ((TextView) albumView.findViewById(R.id.album_cover_title)).setText(R.string.album_title_home);
        }
        return albumView;
    }
}
