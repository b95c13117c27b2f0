package com.tornevia.android.rshelper;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks the item price service for the item id it is executed with, and hands the delegate three
 * lines: the item's name, its current price and the id. An unknown id or a failed fetch hands on
 * an empty string.
 */
public class GetPriceFromServer extends AsyncTask<String, Void, String> {

    public AsyncResponse delegate = null;

    @Override
    protected String doInBackground(String... ids) {
        try {
            String url = "http://services.runescape.com/m=itemdb_rs/api/catalogue/detail.json?item=" + ids[0];
            JSONObject item = new JSONObject(DownloadStringFromHtml.ReadUrl(url)).getJSONObject("item");
            return item.getString("name") + "\n" + item.getJSONObject("current").getString("price") + "\n" + ids[0];
        } catch (IOException | JSONException e) {
            Log.d("GetPriceFromServer", e.toString());
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.processFinish(result);
    }
}
