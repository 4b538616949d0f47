/*
 * Shows a reader version of a page. onCreate reads the service address, the token and the page
 * url, then starts a background thread running read. read fetches a JSON answer over HTTP and
 * posts its title and content to the two text views on the main thread. Every failure on the way
 * takes one path: the title is blanked and a toast is shown.
 */
package com.soltatro.camperff.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soltatro.camperff.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.view.MessageUtil;

/**
 * Reader view of the page given in the "URL" extra: asks the reader service (address from the
 * sp_readability_address preference, else the readability_address resource; token from
 * sp_readability_token) for the page's title and content and shows them.
 */
public class ReadabilityActivity extends AppCompatActivity {

    public TextView titleView;
    public TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readability);
        titleView = findViewById(R.id.readability_title);
        contentView = findViewById(R.id.readability_content);
        // The loading text stays until read posts either the answer or the failure.
        titleView.setText(R.string.readability_loading);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The address falls back to the resource string when the preference is unset; the token
        // defaults to an empty string.
        String address = preferences.getString(getString(R.string.sp_readability_address), getString(R.string.readability_address));
        String token = preferences.getString(getString(R.string.sp_readability_token), "");
        String url = getIntent().getStringExtra("URL");
        // The network call runs off the main thread, since Android forbids network access on it.
        new Thread(() -> read(address, url, token)).start();
    }

    /** Runs off the main thread; the answer is shown on it. */
    private void read(String address, String url, String token) {
        try {
            // Both values are URL-encoded as UTF-8, so a page address such as "a?b=1&c=2" is sent
            // as "a%3Fb%3D1%26c%3D2" and stays within its parameter.
            HttpURLConnection connection = (HttpURLConnection) new URL(address + "?url=" + URLEncoder.encode(url, "UTF-8")
                    + "&token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
            // The whole body is kept in memory and decoded as UTF-8 only after it has all arrived.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The connection is released whether the read finished or threw.
                connection.disconnect();
            }
            JSONObject answer = new JSONObject(out.toString("UTF-8"));
            // optString gives an empty string for a missing key, so an answer without title or
            // content shows blank text instead of failing.
            String title = answer.optString("title");
            String content = answer.optString("content");
            runOnUiThread(() -> {
                titleView.setText(title);
                contentView.setText(content);
            });
        } catch (Exception e) {
            // This catch covers a bad address, an error status (getInputStream throws on one) and
            // a body that is not JSON.
            runOnUiThread(() -> {
                titleView.setText("");
                MessageUtil.show(this, getString(R.string.toast_readability_failed));
            });
        }
    }
}
