/*
 * Wraps an Android Context in a mutable holder object.
 */
package app.sensor;

import android.content.Context;

public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
