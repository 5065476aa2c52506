/*
 * Callbacks for a collection run. SensorCollector calls onStart, then onResult or onError, then
 * onStop; Status names the reasons.
 */
package app.sensor;

import results.ResultHolder;

import org.json.JSONException;

public interface ResultListener
{
    void onStart();

    void onError(Status status) throws JSONException;

    void onResult(ResultHolder result);

    void onStop();

    enum Status
    {
        SUCCESS,
        REACHED_LIMIT_STRING_LENGTH,
        REACHED_LIMIT_ELEMENT_SIZE,
        CONFIGURATION_NOT_PROVIDED
    }
}
