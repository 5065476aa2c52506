/*
 * Runs one collection at a time. start builds a ScanConfig and PatternFilter from JSON, dumps the
 * named system services, the static members of the named classes and the active network's
 * capabilities into one shared output object, and may register a listener on every sensor. Results
 * are delivered only by stop, which unregisters the listener, checks the output against the size
 * limits and reports through the ResultListener. running guards both methods, so a started run
 * must be stopped before a new one can begin.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;

import app.reflect.ReflectDumper;

import results.ResultHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorCollector {
    public Context context;
    public ContextHolder contextHolder;
    public ResultListener listener;
    public AtomicBoolean running = new AtomicBoolean(false);
    public ScanConfig config;
    public JSONObject output;
    public SensorDataListener sensorListener;

    public SensorCollector(Context context, ContextHolder holder, ResultListener listener) {
        this.context = context;
        this.contextHolder = holder;
        this.listener = listener;
    }

    /**
     * Counts the values that are not JSONObjects, recursing into nested objects; a JSONArray
     * counts as one however long it is. For example, {"a": {"b": "x", "c": [1, 2]}, "d": "y"}
     * gives 3.
     */
    public final int countLeaves(JSONObject jsonObject) {
        int count = 0;
        Iterator<String> it = jsonObject.keys();

        while(it.hasNext()) {
            String key = it.next();

            try {
                // A value that is not an object fails this cast and is counted as a leaf in the
                // catch.
                JSONObject value = (JSONObject)jsonObject.get(key);
                count += this.countLeaves(value);
            } catch (JSONException e) {
                ++count;
            }
            catch (ClassCastException e) {
                ++count;
            }
        }

        return count;
    }

    /**
     * The output key is the simple class name, so two objects of the same class overwrite each
     * other; null objects are skipped.
     */
    public final void addDump(Object obj, JSONObject out, ScanConfig config, PatternFilter filter) {
        if (obj != null) {
            JSONObject value = (new ReflectDumper(obj, 0, config, filter)).dump();
            String name = obj.getClass().getSimpleName();

            try {
                out.put(name, value);
            } catch (JSONException ignored) {}
        }

    }

    /**
     * optString turns non-string entries into text and missing ones into an empty string.
     */
    public static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }

        return list;
    }

    /**
     * Dumps the services and classes that the config's scope names, and the network capabilities,
     * into a new output; a sensor scan goes on adding to it until stop. Does nothing while a run
     * is going.
     */
    public final void start(JSONObject json) {
        // getAndSet does the check and the claim in one atomic step, so two concurrent calls
        // cannot both start a run.
        if (this.running.getAndSet(true)) {
            return;
        }

        this.listener.onStart();

        if (json == null) {
            try {
                this.listener.onError(ResultListener.Status.CONFIGURATION_NOT_PROVIDED);
            } catch (JSONException ignored) {}

            this.listener.onStop();
            // This run ends here, so the flag is cleared for the next start.
            this.running.set(false);
            return;
        }

        ScanConfig config = new ScanConfig(json);
        PatternFilter filter = new PatternFilter(toList(config.methodWhitelist), toList(config.methodBlacklist), toList(config.fieldBlacklist));
        JSONObject out = new JSONObject();
        // Stored for stop, which reads the limits and the output.
        this.config = config;
        this.output = out;

        for (int i = 0; i < config.services.length(); i++) {
            // getSystemService returns null for an unknown name, and addDump skips it.
            this.addDump(this.context.getSystemService(config.services.optString(i)), out, config, filter);
        }

        for (int i = 0; i < config.objects.length(); i++) {
            try {
                // Static members only: the class stands in for the target and no instance is read.
                Class cls = Class.forName(config.objects.optString(i));
                // Classes that cannot be found are skipped, and classes with the same simple name
                // overwrite each other.
                out.put(cls.getSimpleName(), (new ReflectDumper(cls, 0, config, filter)).dumpMembers(cls, null));
            } catch (ClassNotFoundException | JSONException ignored) {}
        }

        if (config.runNetworkCapabilities) {
            ConnectivityManager connectivity = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The capabilities are read only once, here at start.
            this.addDump(connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()), out, config, filter);
        }

        if (config.runSensorScan) {
            SensorManager sensors = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
            this.sensorListener = new SensorDataListener(this, out, config, filter);

            // The same listener is registered for every sensor and writes into the same output
            // until stop unregisters it.
            for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
                sensors.registerListener(this.sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Ends the run: reports the output, or the size limit that it passes, then onStop. Does
     * nothing when no run is going.
     */
    public final void stop() {
        if (!this.running.get()) {
            return;
        }

        if (this.sensorListener != null) {
            ((SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this.sensorListener);
            this.sensorListener = null;
        }

        try {
            // Element count is checked before string length, so an output over both limits reports
            // REACHED_LIMIT_ELEMENT_SIZE.
            if (this.countLeaves(this.output) > this.config.maxElements) {
                this.listener.onError(ResultListener.Status.REACHED_LIMIT_ELEMENT_SIZE);
            } else if (this.output.toString().length() > this.config.maxStringLength) {
                this.listener.onError(ResultListener.Status.REACHED_LIMIT_STRING_LENGTH);
            } else {
                this.listener.onResult(new ResultHolder(this.output));
            }
        } catch (JSONException ignored) {}

        // onStop and clearing the flag run on every path, including when onError throws
        // JSONException.
        this.listener.onStop();
        this.running.set(false);
    }
}
