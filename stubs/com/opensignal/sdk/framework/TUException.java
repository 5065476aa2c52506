// Stand-in for the analytics SDK's exception type.
package com.opensignal.sdk.framework;

public class TUException extends Exception {
    public TUException(String message) {
        super(message);
    }
}
