package com.tornevia.android.rshelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

import stubs.StandInServer;

/**
 * Serves the stand-ins from stubs/ around each test class, and lets the screens' background
 * loads finish.
 */
public abstract class StandInTest {

    @BeforeClass
    public static void StartStandIns() throws Exception {
        StandInServer.Start();
    }

    @AfterClass
    public static void StopStandIns() {
        StandInServer.Stop();
    }

    // Runs the UI thread until no AsyncTask is at work and nothing is left for it to do.
    static void Settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, i = 0; quiet < 3 && i < 400; i++) {
            main.idle();
            Thread.sleep(20);
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && main.isIdle() ? quiet + 1 : 0;
        }
    }

    static String Text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String Text(Activity screen, int id) {
        return Text(screen.getWindow().getDecorView(), id);
    }

    // Types text into a box, presses a button and waits for what it started.
    static void Enter(Activity screen, int box, String text, int button) throws InterruptedException {
        ((EditText) screen.findViewById(box)).setText(text);
        screen.findViewById(button).performClick();
        Settle();
    }
}
