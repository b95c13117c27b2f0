/*
 * Lists watched items as price rows and shows a welcome notification once. onCreate reads every
 * entry of the "ItemsWatched" preferences, whose key is the item id and whose value is its name.
 * After clearing the back stack, it adds one WatchedItemFragment per entry to the fragCont
 * container in a single transaction. It then loads an ad when Globals has ads on and moves a
 * "Notifications" flag from missing to false to true across launches. The menu's settings item
 * opens Settings.
 */
package com.tornevia.android.rshelper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Map;

public class WatchedItemsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watched_items);

        // Restore list of watched items from shared preferences
        SharedPreferences WatchedItems = getSharedPreferences("ItemsWatched", MODE_PRIVATE);
        // getAll returns the entries in no defined order, so the rows may appear in any order.
        Map<String, ?> keys = WatchedItems.getAll();

        // Add items to frame layout
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Queued before the commit below and run in order, so rows kept on the back stack are
        // removed before the new ones are added.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Toast.makeText(WatchedItemsActivity.this, "Getting Pricing Data...", Toast.LENGTH_SHORT).show();

        for(Map.Entry<String,?> entry : keys.entrySet()) {
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
            WatchedItemFragment watchedItem = new WatchedItemFragment();
            watchedItem.SetName(entry.getValue().toString());
            watchedItem.SetId(entry.getKey());
            // Each row is tagged with its item id.
            ft.add(R.id.fragCont, watchedItem, entry.getKey());
            // Called repeatedly on one transaction, this keeps a single back-stack entry named by
            // the last key, so one Back press pops every row at once.
            ft.addToBackStack(entry.getKey());
        }
        // With no watched items the transaction is empty, and nothing but the toast is shown.
        ft.commit();

        Globals globals = new Globals();
        if(globals.adsOn) {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        SharedPreferences prefs;
        prefs = getSharedPreferences("Notifications", MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = getSharedPreferences("Notifications", MODE_PRIVATE).edit();

        // The first launch only records the flag; the welcome notification is shown on the next launch
        if(prefs.contains("welcomeNotification")){
            // A stored false means the flag was recorded on an earlier launch and the notification
            // has not yet been shown.
            if(!prefs.getBoolean("welcomeNotification", true)) {
                NotificationCompat.Builder mBuilder =
                        new android.support.v7.app.NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.rslogo)
                                .setContentTitle("Thanks for installing!")
                                .setContentText("If you like the app, click here to rate it!");
                Intent resultIntent = new Intent(Intent.ACTION_VIEW);
                resultIntent.setData(Uri.parse(""));

                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                // The id is fixed, so issuing again replaces the same notification instead of
                // adding another.
                int mNotificationId = 239;
                // Gets an instance of the NotificationManager service
                NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Builds the notification and issues it.
                mNotifyMgr.notify(mNotificationId, mBuilder.build());

                // Setting true ends the cycle: later launches find true and skip this block.
                prefsEditor.putBoolean("welcomeNotification", true);
                prefsEditor.commit();
            }
        }else
        {
            prefsEditor.putBoolean("welcomeNotification", false);
            prefsEditor.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_watched_items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Opens the notification settings screen; other items go to the superclass.
            startActivity(new Intent(this, Settings.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
