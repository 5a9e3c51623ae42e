/*
 * Downloads each named file from Config.DOWNLOAD_URL plus the name on a background thread. It
 * writes each one into a "files" folder under the app's internal files directory. The two-argument
 * constructor runs silently. The three-argument one shows a non-cancelable dialog in onPreExecute,
 * then in onPostExecute closes it and calls ShowData on the known activity. Files are fetched one
 * after another. A failure is only logged, so onPostExecute runs even when some downloads failed.
 */
package com.ixdatra.tea;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class Download_TASK extends AsyncTask<Void, Void, Void> {

    /**
     * The caller's list is kept, not copied, and doInBackground reads it while running.
     */
    ArrayList<String> allFiles;
    Context ctx;
    int type = 0; //0 = silent, 1 = show progress dialog and call back the activity
    AppCompatActivity act;
    ProgressDialog progressDialog;
    /**
     * Set on the UI thread in onPreExecute before doInBackground reads it.
     */
    String path;
    public Download_TASK(Context ctx, ArrayList<String> files) {
        this.ctx = ctx;
        type = 0;

        allFiles = files;
    }

    public Download_TASK(Context ctx, ArrayList<String> files, AppCompatActivity act) {
        this.ctx = ctx;
        type = 1;

        allFiles = files;
        this.act = act;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        path = ctx.getFilesDir().getAbsolutePath();
        File f = new File(path + "/files/");
        if (!f.exists()) {
            // mkdir creates only this last folder, and its result is not checked.
            f.mkdir();
        }
        if (type == 1) {
            progressDialog = new ProgressDialog(act);
            progressDialog.setMessage("Download Data ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // A screen destroyed meanwhile, e.g. turned or left, has no window and takes no callback.
        if (type == 1 && !act.isDestroyed()) {
            progressDialog.dismiss();
            // Only these three activities get ShowData called. For any other act the dialog just
            // closes.
            if (act instanceof CategoryActivity) {
                ((CategoryActivity) act).ShowData();
            }
            if (act instanceof ConversationActivity) {
                ((ConversationActivity) act).ShowData();
            }
            if (act instanceof SpeakingActivity) {
                ((SpeakingActivity) act).ShowData();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (int i = 0; i < allFiles.size(); i++) {
            // Downloads run in list order on the single background thread.
            downloadFile(allFiles.get(i));
        }
        return null;
    }

    private void downloadFile(String filename) {

        // Null names are skipped without any log entry.
        if (filename != null) {
            try {
                File wallpaperDirectory = new File(path + "/files/");

                URL url = new URL(Config.DOWNLOAD_URL + filename);
                File file = new File(wallpaperDirectory, filename);

                URLConnection uconn = url.openConnection();
                // 60 * 1000 = 60000 ms, so both the connect and each read may wait up to one
                // minute.
                uconn.setReadTimeout(60 * 1000);
                uconn.setConnectTimeout(60 * 1000);

                InputStream is = uconn.getInputStream();
                BufferedInputStream bufferinstream = new BufferedInputStream(is);

                // Starts at 5000 bytes and grows as needed. The whole file is kept in memory and
                // written only after the read ends, so a failed read leaves no partial file.
                ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                int current = 0;
                // Reads one byte at a time from the buffered stream until read returns -1 at end
                // of stream.
                while ((current = bufferinstream.read()) != -1) {
                    baf.append(current);
                }
                bufferinstream.close();

                // FileOutputStream replaces any existing file of the same name.
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baf.toByteArray());
                fos.flush();
                fos.close();

                Log.d("File DOwnlaod", filename);
            } catch (Exception e) {
                // Any exception, including a failed connection or write, is logged here, and
                // doInBackground moves on to the next name.
                Log.d("DownloadManager", "Error:" + e);
            }
        }
    }
}
