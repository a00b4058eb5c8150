/*
 * Runs backend requests on a thread pool and delivers the response body to a callback on the main
 * thread. Each path is first resolved against the backend URL, which comes from the api_url
 * setting or the config, and is then opened as an HttpURLConnection. Passing a body turns the
 * request into a POST. Any failure along the way is logged and reported as a null body, so callers
 * only need to check for null.
 */
package com.zalralor.helpers;

import android.os.Handler;
import android.os.Looper;

import com.zalralor.config.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connections to the backend: relative URLs resolve against the backend URL of the config.
 */
public class HttpClient {

    public static final String TAG = HttpClient.class.getName();

    /**
     * Gets the response body on the main thread, or null when the request failed.
     */
    public interface Callback {
        void onResponse(String body);
    }

    private static HttpClient instance;
    /**
     * A cached pool starts a new thread whenever all threads are busy, so concurrent requests
     * don't queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Callbacks are posted here so they run on the main thread and can touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpClient get() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public String resolve(String url) {
        try {
            // The URL(base, spec) constructor follows relative-reference rules. A spec without a
            // scheme replaces whatever comes after the base's last slash: a base path ending in
            // /api/ plus music gives /api/music, while a base ending in /api loses api. A spec
            // that is a full URL replaces the base entirely.
            return new URL(new URL(ConfigManager.get().getApiUrl()), url).toString();
        } catch (Exception e) {
            L.e(TAG, url, e);
            // If the base or path is malformed, the input is returned unchanged and the caller
            // decides what to do with it.
            return url;
        }
    }

    public URLConnection makeUrlConnection(String url) {
        try {
            return new URL(resolve(url)).openConnection();
        } catch (Exception e) {
            L.e(TAG, url, e);
            // When this returns null, request fails on its first use of the connection, catches
            // the error and reports a null body.
            return null;
        }
    }

    /**
     * Runs the request off the main thread; a null body makes a GET, any other a POST of it.
     */
    public void request(final String url, final String body, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    final HttpURLConnection connection = (HttpURLConnection) makeUrlConnection(url);
                    // setDoOutput makes HttpURLConnection send a POST.
                    if (body != null) {
                        connection.setDoOutput(true);
                        final OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // getInputStream throws for HTTP status codes of 400 and above, so those
                    // responses reach the callback as null.
                    final InputStream in = connection.getInputStream();
                    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, count);
                    }
                    in.close();
                    response = bytes.toString("UTF-8");
                } catch (Exception e) {
                    L.e(TAG, url, e);
                }
                // Copied to a final local so the inner Runnable can capture it.
                final String result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }
        });
    }
}
