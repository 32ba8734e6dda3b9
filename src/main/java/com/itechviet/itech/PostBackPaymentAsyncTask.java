/*
 * Sends one form-encoded POST on the AsyncTask background thread and only logs the outcome. The
 * constructor keeps the url, sku and package name but not the activity; doInBackground builds the
 * body, writes it, reads the response code and logs it, so callers never learn the result.
 */
package com.itechviet.itech;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a paid purchase (sku and package name, as a form) to the post-back url.
 */
public class PostBackPaymentAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "PostBackPayment";

    private final String postUrl;
    private final String sku;
    private final String packageName;

    public PostBackPaymentAsyncTask(Activity activity, String postUrl, String sku, String packageName) {
        this.postUrl = postUrl;
        this.sku = sku;
        this.packageName = packageName;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Encoding stops an '&' or '=' inside a value from splitting the form: sku a&b with
            // package p gives sku=a%26b&packageName=p.
            String form = "sku=" + URLEncoder.encode(sku, "UTF-8")
                    + "&packageName=" + URLEncoder.encode(packageName, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(postUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            Log.d(TAG, "Post back " + sku + " : " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            // Any failure, such as a null sku or an unreachable url, is only logged, and the task
            // returns null either way.
            Log.e(TAG, "Post back " + sku + " failed : " + e);
        }
        return null;
    }
}
