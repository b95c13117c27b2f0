package com.tornevia.android.rshelper;

/**
 * Receives, on the UI thread, the text that a background fetch (DownloadStringFromHtml,
 * GetPriceFromServer) hands on.
 */
public interface AsyncResponse {
    void processFinish(String output);
}
