package com.torsarel.janebi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import shopsite.ShopServer;

/**
 * Starts the stand-in site on the port that the app's addresses name, and waits for the app's
 * background requests while running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected ShopServer server;
    protected Application app;

    @Before
    public void startServer() {
        // The splash's progress wheel animates for ever: frames come only when a test asks.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        server = ShopServer.start(Uri.parse(app.getString(R.string.site_address)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // A frame's worth of time, so that a pending layout pass lets queued results through.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The next activity the app started, waiting for it. */
    protected Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
