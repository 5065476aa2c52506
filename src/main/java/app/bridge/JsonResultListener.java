/*
 * Passes ResultListener callbacks on to a single JsonCallback. Results go through as their
 * JSONObject value. An error becomes a JSON object with one "ERROR" key holding the status name.
 * Start and stop do nothing.
 */
package app.bridge;

import results.ResultHolder;

import app.sensor.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResultListener implements ResultListener {
    public final JsonCallback handler;

    public JsonResultListener(JsonCallback handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(ResultHolder result) {
        // The result's value must be a JSONObject, or this cast fails.
        handler.onJson((JSONObject)result.value);
    }

    @Override
    public void onError(ResultListener.Status status) throws JSONException {
        JSONObject object = new JSONObject();
        // For example, REACHED_LIMIT_ELEMENT_SIZE gives {"ERROR": "REACHED_LIMIT_ELEMENT_SIZE"}.
        object.put("ERROR", String.valueOf(status));
        this.handler.onJson(object);
    }

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}
}
