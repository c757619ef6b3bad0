// Stand-in for Firebase Analytics (not served by any registry here): only the members that the SDK
// calls. Events are logged and kept in memory instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Logs analytics events. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> loggedEvents = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is kept, unlike Firebase, which drops names over 40 characters or with reserved
        // prefixes such as firebase_.
        String event = params == null ? name : name + " " + params.toString();
        Log.i("FA", "Logging event: " + event);
        loggedEvents.add(event);
    }

    /** The events logged so far, oldest first. */
    public List<String> getLoggedEvents() {
        return loggedEvents;
    }
}
