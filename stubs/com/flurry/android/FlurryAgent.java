/*
 * Stand-in for the Flurry analytics SDK: no served Flurry SDK has onStartSession(Context, String).
 * It only logs where each analytics session starts and ends.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(final Context context, final String apiKey) {
        Log.i(TAG, "session start: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(final Context context) {
        Log.i(TAG, "session end: " + context.getClass().getSimpleName());
    }
}
