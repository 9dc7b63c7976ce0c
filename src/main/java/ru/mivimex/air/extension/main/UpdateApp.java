/*
 * Downloads one file over HTTP on a background thread into the app's private files directory. It
 * reports progress as a percentage of a caller-supplied size and hands the stored file name, or
 * null on any failure, to a MainContextBase. setContext must run before execute, because
 * doInBackground and both callbacks read the fields it sets. With a non-zero offset on Android N
 * and later, the existing file is appended to, and a Range request resumes from the file's current
 * length.
 */
package ru.mivimex.air.extension.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApp extends AsyncTask<String, Integer, String> {
    protected static final String TAG = "UpdateApp";
    /**
     * Last percentage passed to the dispatcher, so that repeats are skipped.
     */
    private int READY_PERCENT = 0;
    /**
     * Expected total byte count, used as the percentage denominator; the counted bytes include any
     * resumed part.
     */
    private int FILE_SIZE = 0;
    /**
     * Only compared with zero; the resume point comes from the stored file's length.
     */
    private int FILE_OFFSET = 0;
    private Context context;
    private MainContextBase dispatcher;

    @Override
    protected String doInBackground(String... url) {
        long downloadLen = 0;
        InputStream in;
        String fileName = null;
        FileOutputStream fout = null;
        OutputStream bout = null;
        HttpURLConnection connection = null;

        try {
            // Takes the text after the last slash as the local name, e.g. .../files/app.apk gives
            // app.apk; a URL without a slash is used whole.
            fileName = url[0].substring(url[0].lastIndexOf('/') + 1);
            Log.d(TAG, "Download: " + url[0] + " -> " + fileName + ", Offset: " + FILE_OFFSET);

            URL sourceUrl = new URL(url[0]);
            connection = (HttpURLConnection) sourceUrl.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);

            connection.setDoInput(true);
            // A fresh file is written when there is nothing to resume or on API below N; only N
            // and later append.
            if (FILE_OFFSET == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                fout = context.openFileOutput(fileName, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
                Log.d(TAG, "Created Output NEW");
            } else {
                fout = context.openFileOutput(fileName, Context.MODE_APPEND);
                String filename = context.getFilesDir() + "/" + fileName;
                File fileVar = new File(filename);
                downloadLen = fileVar.length();
                Log.d(TAG, "Created Output Append " + downloadLen);
                // Resume the download from the already stored part
                connection.setRequestProperty("Range","bytes=" + downloadLen + "-");
            }

            bout = new BufferedOutputStream(fout, 4096);
            Log.d(TAG, "Created Output Stream");

            connection.connect();
            // Anything other than 200 or 206 counts as failure, and the null name is what
            // onPostExecute reports.
            int respCode = connection.getResponseCode();
            if (respCode != HttpURLConnection.HTTP_OK && respCode != HttpURLConnection.HTTP_PARTIAL) {
                Log.d(TAG, "Can't connect: " + respCode);
                fileName = null;
            } else {
                Log.d(TAG, "HttpURLConnection connected");
                // A server that ignores the range answers 200 with the whole file, which then
                // replaces the stored part.
                if (respCode == HttpURLConnection.HTTP_OK && downloadLen > 0) {
                    fout.getChannel().truncate(0);
                    downloadLen = 0;
                }

                in = new BufferedInputStream(connection.getInputStream());
                Log.d(TAG, "Created Input Buffer");

                byte data[] = new byte[4096];
                int count;
                // Counting starts from the resumed length so progress covers the whole file, e.g.
                // 1000 stored plus 500 read reports 1500.
                long upRead = downloadLen;
                while ((count = in.read(data)) > 0) {
                    bout.write(data, 0, count);
                    upRead += count;
                    publishProgress((int) upRead);
                }
                in.close();
                Log.d(TAG, "Download Complete!");
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception 1: " + e.getMessage());
            Log.e(TAG, "Exception 2: " + e.toString());
            Log.e(TAG, "Exception 3: " + Log.getStackTraceString(e));
            fileName = null;
        } finally {
            Log.d(TAG, "Disconnect");
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Closing the buffered stream first pushes its last bytes into fout before fout itself is
        // closed.
        if (bout != null) {
            try {
                bout.close();
            } catch (IOException e) {
                Log.d(TAG, "bout close catch");
            }
        }

        // A failure to flush or close the file also makes the result null.
        if (fout != null) {
            try {
                fout.flush();
                fout.close();
            } catch (Exception e1) {
                Log.d(TAG, "Output catch");
                fileName = null;
            } finally {
                Log.d(TAG, "Output finnaly");
            }
        } else {
            Log.d(TAG, "Output finnaly");
        }

        return fileName;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute: " + (result != null ? result : "null"));
        // Runs on the UI thread after doInBackground; a null result means the download failed.
        dispatcher.setDownloadComplete(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Progress is widened to double so the division keeps fractions, e.g. 1536 of 2048 gives
        // 75; only a change in the whole percent reaches the dispatcher.
        int r = (int)((0.0 + progress[0]) / FILE_SIZE * 100);
        if (r != READY_PERCENT) {
            READY_PERCENT = r;
            Log.d(TAG, "::setDownloadProgress - " + READY_PERCENT);
            dispatcher.setDownloadProgress(READY_PERCENT, progress[0]);
        }
    }

    /**
     * The offset only chooses between new and resumed output.
     */
    public void setContext(Context ctx, MainContextBase dispatcher, int filesize, int offset) {
        this.context = ctx;
        this.dispatcher = dispatcher;
        this.FILE_SIZE = filesize;
        this.FILE_OFFSET = offset;
    }

}
