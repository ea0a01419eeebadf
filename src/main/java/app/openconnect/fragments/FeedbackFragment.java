/*
 * Counts added profiles under profiles_added in the default preferences. Each call reads the
 * count, starting from 0, and writes it back plus one.
 */
package app.openconnect.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the count of profiles the user has added.
 */
public class FeedbackFragment extends Fragment {

    public static void recordProfileAdd(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes to disk in the background, but the new value is visible to later reads at
        // once.
        sp.edit().putInt("profiles_added", sp.getInt("profiles_added", 0) + 1).apply();
    }
}
