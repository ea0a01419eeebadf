// Stand-in for Firebase Realtime Database, which no registry serves: the database whose root URL is
// the app's string resource firebase_database_url.
package com.google.firebase.database;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {

    private final String mUrl;

    private FirebaseDatabase(String url) {
        mUrl = url;
    }

    public static FirebaseDatabase getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        int id = context.getResources().getIdentifier("firebase_database_url", "string", context.getPackageName());
        return new FirebaseDatabase(context.getString(id));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(mUrl);
    }
}
