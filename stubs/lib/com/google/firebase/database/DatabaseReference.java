// Stand-in for Firebase Realtime Database's reference, which no registry serves: it reads the root as
// JSON over HTTP ({url}/.json) and calls the listener on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class DatabaseReference {

    private final String mUrl;

    DatabaseReference(String url) {
        mUrl = url;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(mUrl + "/.json").openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("the database answered " + conn.getResponseCode());
                    }
                    final String json;
                    try (InputStream in = conn.getInputStream()) {
                        json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(new DataSnapshot(json));
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled(new DatabaseError(String.valueOf(e.getMessage())));
                        }
                    });
                }
            }
        }.start();
        return listener;
    }
}
