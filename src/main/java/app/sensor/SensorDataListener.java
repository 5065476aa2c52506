/*
 * Receives sensor events during a run and stores a reflective dump of each one in the collector's
 * output. Every event, from any sensor, is written under the same "SensorEvent" key, so the output
 * keeps only the most recent one.
 */
package app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import app.reflect.ReflectDumper;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorDataListener implements SensorEventListener
{
    public final JSONObject output;
    public final ScanConfig config;
    public final PatternFilter filter;
    public final SensorCollector collector;

    public SensorDataListener(
                        SensorCollector sensorCollector,
                        JSONObject out,
                        ScanConfig config,
                        PatternFilter filter
    ) {
        this.collector = sensorCollector;
        this.output = out;
        this.config = config;
        this.filter = filter;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        try {
            // Each event is dumped from depth 0 as a new top-level object, using the run's config
            // and filter.
            ReflectDumper dumper = new ReflectDumper(se, 0, this.config, this.filter);
            this.output.put(SensorEvent.class.getSimpleName(), dumper.dump());
        } catch (JSONException ignored) {}
    }
}
