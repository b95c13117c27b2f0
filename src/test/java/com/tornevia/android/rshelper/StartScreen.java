package com.tornevia.android.rshelper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test (surefire's default run leaves it out): opens the launcher screen named
 * by -Dscreen under Robolectric, with the stand-ins serving, lets its loads finish and prints the
 * texts that it shows.
 *   mvn test -Dtest=StartScreen -Dscreen=WatchedItemsActivity
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen extends StandInTest {

    @Test
    public void Open() throws Exception {
        String name = System.getProperty("screen", "PlayerLookup");
        Class<? extends Activity> screen = Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Settle();
        System.out.println("== " + name + ": " + activity.getTitle());
        Print(activity.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void Print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println(id + (text.length() > 0 || text.getHint() == null ? text.getText() : "(" + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) Print(((ViewGroup) view).getChildAt(i));
        }
    }
}
