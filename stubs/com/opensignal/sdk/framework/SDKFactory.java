// Stand-in for the analytics SDK's factory: it hands out one AnalyticsSDK stand-in.
package com.opensignal.sdk.framework;

public final class SDKFactory {
    private static final AnalyticsSDK SDK = new AnalyticsSDK();

    public static AnalyticsSDK getTheSDK() {
        return SDK;
    }
}
