package com.tornevia.android.rshelper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the page at the given URL in the background and hands its text, line breaks kept, to
 * the delegate on the UI thread. A failed fetch hands on an empty string.
 */
public class DownloadStringFromHtml extends AsyncTask<String, Void, String> {

    public AsyncResponse delegate = null;

    @Override
    protected String doInBackground(String... urls) {
        try {
            return ReadUrl(urls[0]);
        } catch (IOException e) {
            Log.d("DownloadStringFromHtml", e.toString());
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.processFinish(result);
    }

    // Reads the whole response body as UTF-8 text. An error status throws.
    static String ReadUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                page.write(buffer, 0, n);
            }
            in.close();
            return page.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
