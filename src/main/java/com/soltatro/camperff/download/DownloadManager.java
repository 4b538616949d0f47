package com.soltatro.camperff.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The download service that BrowserApp's downloadIntent starts.
 */
public class DownloadManager extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
