package app.bridge;

import org.json.JSONObject;

/**
 * Receives each result or error of a collector run as JSON; the library's caller supplies it.
 */
public interface JsonCallback {
    void onJson(JSONObject json);
}
