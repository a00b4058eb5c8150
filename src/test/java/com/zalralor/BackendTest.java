package com.zalralor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalralor.helpers.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Runs each test against a new backend stand-in on a free port, with the api_url setting pointed
 * at it and the app's singletons made anew for the test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        for (String name : new String[]{"helpers.PreferenceManager", "helpers.HttpClient", "config.ConfigManager",
                "config.ThemeManager", "mediaplayer.MediaPlayerHelper"}) {
            final java.lang.reflect.Field instance = Class.forName("com.zalralor." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        backend = Backend.start(0);
        PreferenceManager.get().setString("api_url", "http://127.0.0.1:" + backend.getAddress().getPort() + "/");
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    /**
     * Runs the main looper, its clock included, until the condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
