/*
 * Runs one update download per start request on its own thread. The file is written to update.apk
 * in the external cache, or in the internal cache when there is none. The service then returns to
 * the main thread to open the system installer for that file and to stop this start.
 * Logger.updating is cleared whether or not the download worked.
 */
package com.melrolor.sdk.api.network.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.melrolor.sdk.api.util.DensityUtils;
import com.melrolor.sdk.api.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * SERVICE_TYPE 2: downloads the update that the config's update_url names, then asks the system
 * to install it.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Other or missing types start nothing; START_NOT_STICKY means the system does not restart
        // the service after killing it.
        if (intent != null && intent.getIntExtra("SERVICE_TYPE", 0) == 2) {
            final String url = DensityUtils.getSetting(this, "update_url");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(url, startId);
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    private void download(String url, final int startId) {
        // The file name is the same every time, so a new download replaces the old one.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        final File apk = new File(dir, "update.apk");
        boolean done = false;
        // A missing or malformed URL makes new URL throw MalformedURLException, which is an
        // IOException, so it ends as a failed download just like a broken connection; both streams
        // close in either case.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            done = true;
        } catch (IOException e) {
            Logger.log("下载更新失败" + url + e);
        }
        final boolean downloaded = done;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (downloaded) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                }
                Logger.updating = false;
                // stopSelf(startId) stops the service only if no later start has arrived since
                // this one.
                stopSelf(startId);
            }
        });
    }
}
