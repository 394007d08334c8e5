/*
 * Two callbacks split the work. parseNetworkResponse runs off the main thread and writes the body
 * to a file. deliverResponse then receives that file and launches the installer. Both the success
 * path and the error listener end with stopSelf, so the service lives only for one download.
 */
package com.melrotec.Activity.Guide;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrotec.HttpServer.HttpEngine.RestHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads the new version's apk from the "url" extra through the shared request queue, writes
 * it on the queue's worker thread, then opens the package installer and stops itself.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is refused by returning null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The URL comes from the "url" extra of the starting intent.
        Request<File> request = new Request<File>(Request.Method.GET, intent.getStringExtra("url"),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopSelf();
                    }
                }) {
            @Override
            protected Response<File> parseNetworkResponse(NetworkResponse response) {
                // getExternalFilesDir returns null when external storage is unavailable; the app
                // cache directory is then used. The same file name is overwritten on every
                // download.
                File dir = getExternalFilesDir(null);
                File apk = new File(dir != null ? dir : getCacheDir(), "update.apk");
                try {
                    FileOutputStream out = new FileOutputStream(apk);
                    // The whole body is already held in memory in response.data and is written in
                    // one call.
                    out.write(response.data);
                    out.close();
                    // The null cache entry matches setShouldCache(false).
                    return Response.success(apk, null);
                } catch (IOException e) {
                    // A write failure becomes a Volley error, which reaches the error listener and
                    // stops the service.
                    return Response.error(new VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(File apk) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // Needed because the activity is started from a Service context, not from an
                // Activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                stopSelf();
            }
        };
        // Caching is turned off, so each start downloads the file again.
        request.setShouldCache(false);
        RestHttpClient.getRequestQueue(this).add(request);
        // If the process is killed, the service is not restarted, so a lost download is not
        // retried.
        return START_NOT_STICKY;
    }
}
