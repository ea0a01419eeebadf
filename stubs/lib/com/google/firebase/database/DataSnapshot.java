// Stand-in for Firebase Realtime Database's DataSnapshot, which no registry serves: JSON that Gson maps
// onto the asked class.
package com.google.firebase.database;

import com.google.gson.Gson;

public class DataSnapshot {

    private final String mJson;

    DataSnapshot(String json) {
        mJson = json;
    }

    public <T> T getValue(Class<T> valueType) {
        return new Gson().fromJson(mJson, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { value = " + mJson + " }";
    }
}
