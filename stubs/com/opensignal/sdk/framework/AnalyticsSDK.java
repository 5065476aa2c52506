// Stand-in for the analytics SDK, outside code that no registry serves: it keeps what it is given
// and logs each call under one tag, and collects nothing.
package com.opensignal.sdk.framework;

import android.content.Context;
import android.util.Log;

public class AnalyticsSDK {
    public static final String VERSION = "0.0.0-stand-in";
    static final String TAG = "AnalyticsSDK";

    private String clientKey;
    private boolean collecting;

    public void initialize(Context context, String clientKey) throws TUException {
        this.clientKey = clientKey;
        Log.i(TAG, "initialize " + clientKey);
    }

    public void startDataCollection(Context context) {
        collecting = true;
        Log.i(TAG, "startDataCollection");
    }

    public void stopDataCollection(Context context) {
        collecting = false;
        Log.i(TAG, "stopDataCollection");
    }
}
