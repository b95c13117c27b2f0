/*
 * Checks the item-watching flow across ItemLookupActivity, WatchedItemsActivity and Settings under
 * Robolectric, with StandInTest's server answering price requests from stubs/items.txt. Tests seed
 * or read the app's preferences through the application context: ItemsWatched maps id to name,
 * Prices holds fetched prices and settings holds the choices. After opening a screen they wait
 * with Settle, then read each row, found as the fragment tagged with its item id inside fragCont.
 */
package com.tornevia.android.rshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** Watched items, their rows' Remove and Open, item lookup, settings and the menus. */
@RunWith(RobolectricTestRunner.class)
public class WatchedItemsTest extends StandInTest {

    /**
     * Mode 0 is MODE_PRIVATE; the application context reaches the same named files that the
     * screens use.
     */
    private static SharedPreferences Prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static WatchedItemsActivity OpenWatched() throws InterruptedException {
        WatchedItemsActivity screen = Robolectric.buildActivity(WatchedItemsActivity.class).setup().get();
        // Opening the list starts background price fetches; Settle waits for them before the
        // caller reads any prices.
        Settle();
        return screen;
    }

    private static View Row(WatchedItemsActivity screen, String id) {
        // Rows are fragments tagged with their item id; an id with no row gives null here, and the
        // test fails with a NullPointerException.
        return screen.getSupportFragmentManager().findFragmentByTag(id).getView();
    }

    @Test
    public void ItemsLookedUpAndWatchedAreListedWithTheirPrices() throws Exception {
        ItemLookupActivity lookup = Robolectric.buildActivity(ItemLookupActivity.class).setup().get();
        // Enter waits for processFinish, so the Watch click below finds this lookup's id and name
        // already set.
        Enter(lookup, R.id.editTextItemId, "4151", R.id.btnLookupItem);
        assertEquals("Abyssal whip\nPrice: 1,523,742 gp", Text(lookup, R.id.textViewItem));
        lookup.findViewById(R.id.btnWatchItem).performClick();
        Enter(lookup, R.id.editTextItemId, "1513", R.id.btnLookupItem);
        lookup.findViewById(R.id.btnWatchItem).performClick();

        WatchedItemsActivity screen = OpenWatched();
        assertEquals("Getting Pricing Data...", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.fragCont)).getChildCount());
        assertEquals("Abyssal whip", Text(Row(screen, "4151"), R.id.watchedItemsFragmentText));
        // The row's price text repeats the name, then gives the price with gp, while Prices keeps
        // just the price under the id.
        assertEquals("Price: Abyssal whip\n1,523,742 gp", Text(Row(screen, "4151"), R.id.fragmentPrice));
        assertEquals("Magic logs", Text(Row(screen, "1513"), R.id.watchedItemsFragmentText));
        assertEquals("Price: Magic logs\n1,187 gp", Text(Row(screen, "1513"), R.id.fragmentPrice));
        assertEquals("1,523,742", Prefs("Prices").getString("4151", null));
        assertEquals("1,187", Prefs("Prices").getString("1513", null));
        // Globals.adsOn is set, so the banner is requested.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("Starting ad request")));
    }

    @Test
    public void UnknownIdIsNotFoundAndAddsNothing() throws Exception {
        ItemLookupActivity lookup = Robolectric.buildActivity(ItemLookupActivity.class).setup().get();
        Enter(lookup, R.id.editTextItemId, "4151", R.id.btnLookupItem);
        // The earlier successful lookup set an id. The second click clears it, and the server's
        // 404 for 999 makes ReadUrl throw, so the empty result leaves the id cleared and Watch
        // saves nothing.
        Enter(lookup, R.id.editTextItemId, "999", R.id.btnLookupItem);
        assertEquals("Not Found", Text(lookup, R.id.textViewItem));
        lookup.findViewById(R.id.btnWatchItem).performClick();
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(Prefs("ItemsWatched").getAll().isEmpty());
    }

    @Test
    public void RemoveDropsTheItemAndItsRowWhenTheListOpensAgain() throws Exception {
        Prefs("ItemsWatched").edit().putString("4151", "Abyssal whip").putString("1513", "Magic logs").commit();
        // A key made of the id plus "prev" is seeded to check that Remove deletes it as well as
        // the plain id key.
        Prefs("Prices").edit().putString("4151prev", "1,500,000").commit();
        WatchedItemsActivity screen = OpenWatched();
        Row(screen, "4151").findViewById(R.id.btnRemove).performClick();
        assertEquals("Removed, Refresh\nTo Update", ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs("ItemsWatched").contains("4151"));
        assertFalse(Prefs("Prices").contains("4151"));
        assertFalse(Prefs("Prices").contains("4151prev"));

        // The open screen keeps its row after Remove, as the toast's Refresh hint says; only a
        // freshly opened list shows one row.
        WatchedItemsActivity again = OpenWatched();
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.fragCont)).getChildCount());
        assertEquals("Magic logs", Text(Row(again, "1513"), R.id.watchedItemsFragmentText));
    }

    @Test
    public void RowsWhosePriceFailsOrThatAreGoneTakeNoPrice() throws Exception {
        Prefs("ItemsWatched").edit().putString("1", "Retired item").commit();
        WatchedItemsActivity screen = OpenWatched();
        // Id 1 is not in items.txt, so the server answers 404, the row shows Not Found and no
        // price is stored.
        assertEquals("Price: Not Found", Text(Row(screen, "1"), R.id.fragmentPrice));

        // Back pops the rows before their prices arrive.
        Prefs("ItemsWatched").edit().putString("4151", "Abyssal whip").commit();
        CountDownLatch hold = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time on SERIAL_EXECUTOR, so this blocker holds
        // back the price fetches that the new screen starts until the latch is released after
        // Back.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        screen = Robolectric.buildActivity(WatchedItemsActivity.class).setup().get();
        screen.onBackPressed();
        hold.countDown();
        // Settle then lets the held fetches finish; since the rows have been popped, no price for
        // 4151 may be written and Prices must stay empty.
        Settle();
        assertTrue(Prefs("Prices").getAll().isEmpty());
    }

    @Test
    public void OpenStartsItemLookup() throws Exception {
        Prefs("ItemsWatched").edit().putString("4151", "Abyssal whip").commit();
        WatchedItemsActivity screen = OpenWatched();
        Row(screen, "4151").findViewById(R.id.btnOpenItem).performClick();
        // Only the class of the started screen is checked, not any extras the intent carries.
        assertEquals(ItemLookupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void WelcomeNotificationIsPostedOnTheSecondLaunchOnly() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        OpenWatched();
        // There is no notification after the first open, id 239 after the second, and none after
        // the third once the second's has been cancelled.
        assertEquals(0, shadowOf(manager).size());
        OpenWatched();
        assertNotNull(shadowOf(manager).getNotification(239));
        manager.cancelAll();
        OpenWatched();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void SettingsFromTheMenuKeepTheChoices() throws Exception {
        WatchedItemsActivity screen = OpenWatched();
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.class.getName(), started.getComponent().getClassName());

        Settings settings = Robolectric.buildActivity(Settings.class, started).setup().get();
        assertTrue(((CheckBox) settings.findViewById(R.id.cbEnabled)).isChecked());
        assertEquals(R.id.b2, ((RadioGroup) settings.findViewById(R.id.rgFrequency)).getCheckedRadioButtonId());
        settings.findViewById(R.id.cbEnabled).performClick();
        // Clicking the checkbox unticks it, and b3 replaces the default b2; a new Settings
        // instance must read both back from preferences.
        settings.findViewById(R.id.b3).performClick();

        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cbEnabled)).isChecked());
        assertEquals(R.id.b3, ((RadioGroup) again.findViewById(R.id.rgFrequency)).getCheckedRadioButtonId());
        // Choosing b3 stores 1000 * 60 * 60 = 3,600,000 under rshelper.frequency.
        assertEquals(1000 * 60 * 60, Prefs("settings").getInt("rshelper.frequency", 0));
    }

    @Test
    public void EachScreensMenuHoldsItsSettingsItem() {
        for (Class<? extends Activity> screenClass : Arrays.asList(PlayerLookup.class, highScoresActivity.class, WatchedItemsActivity.class)) {
            Activity screen = Robolectric.buildActivity(screenClass).setup().get();
            RoboMenu menu = new RoboMenu(screen);
            // Each screen must inflate an item titled Settings and report handling its selection
            // by returning true.
            assertTrue(screen.onCreateOptionsMenu(menu));
            MenuItem item = menu.findItem(R.id.action_settings);
            assertEquals("Settings", item.getTitle().toString());
            assertTrue(screen.onOptionsItemSelected(item));
        }
    }
}
