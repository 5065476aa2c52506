// Stand-in for the analytics SDK's preference store: it keeps the resettable ID it is given.
package com.opensignal.sdk.framework;

import android.content.Context;
import android.util.Log;

public final class TNAT_EXTERNAL_Preference {
    private static String resettableId;

    public static void setResettableID(Context context, String id) {
        resettableId = id;
        Log.i(AnalyticsSDK.TAG, "setResettableID " + id);
    }
}
