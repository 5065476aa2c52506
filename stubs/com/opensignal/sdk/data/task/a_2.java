// Stand-in for the analytics SDK's task enum: only the constant that this project launches.
package com.opensignal.sdk.data.task;

public enum a_2 {
    ENABLE_SDK
}
