package app.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import app.bridge.JsonResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorCollectorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static JSONObject config(String services, boolean sensorScan, boolean network, int maxElements, int maxLength) throws JSONException {
        // objects names a class that does not exist; the run must still produce its result.
        return new JSONObject("{\"scope\":{\"collect_only_public_methods_and_fields\":false,\"collect_static_methods_and_fields\":true,"
                + "\"collect_only_zero_argument_methods\":true,\"run_sensor_scan\":" + sensorScan + ",\"run_network_capabilities\":" + network
                + ",\"services\":" + services + ",\"objects\":[\"android.os.Build\",\"no.such.Class\"]},"
                + "\"privacy_safeguards\":{\"method_pattern_whitelist\":[\"get.*\"],\"method_pattern_blacklist\":[],\"field_pattern_blacklist\":[]},"
                + "\"size_safeguards\":{\"max_recursion_level\":3,\"max_number_of_elements\":" + maxElements + ",\"max_string_length\":" + maxLength + "}}");
    }

    private List<JSONObject> run(JSONObject config, Runnable duringRun) {
        List<JSONObject> results = new ArrayList<>();
        // Every JSON the listener gets, errors included, is added to results.
        SensorCollector collector = new SensorCollector(app, new ContextHolder(app), new JsonResultListener(results::add));
        // Events sent by duringRun fall between start and stop; results are read only after stop.
        collector.start(config);
        duringRun.run();
        collector.stop();
        return results;
    }

    @Test
    public void dumpsServicesAndStaticMembersOfClasses() throws JSONException {
        // The sensor service is dumped as SystemSensorManager and Build by its simple name; the
        // unknown no.such.Class does not keep these out.
        JSONObject result = run(config("[\"sensor\"]", false, false, 100000, 10000000), () -> {}).get(0);

        assertTrue(result.has("SystemSensorManager"));
        JSONObject buildStatic = result.getJSONObject("Build").getJSONObject("fields").getJSONObject("static");
        assertEquals(Build.MODEL, buildStatic.getString("MODEL"));
    }

    @Test
    public void sensorScanDumpsTheEventsBetweenStartAndStop() throws JSONException {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow needs a registered sensor for the scan to have something to listen to.
        shadowOf(sensors).addSensor(sensor);

        JSONObject result = run(config("[]", true, false, 100000, 10000000),
                () -> shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(sensor, 3, 7L, new float[] {1.5f, 2f, 3f}))).get(0);

        JSONObject event = result.getJSONObject("SensorEvent").getJSONObject("fields").getJSONObject("member");
        assertEquals("1.5 2.0 3.0", event.getJSONObject("values").getJSONObject("float[]").getString("floatValues"));
        // stop must unregister every listener the scan added.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void networkCapabilitiesOfTheActiveNetworkAreDumped() throws JSONException {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before the run, to compare with the dumped getOwnerUid.
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());

        JSONObject result = run(config("[]", false, true, 100000, 10000000), () -> {}).get(0);

        JSONObject methods = result.getJSONObject("NetworkCapabilities").getJSONObject("methods").getJSONObject("member");
        assertEquals(String.valueOf(capabilities.getOwnerUid()), methods.getString("getOwnerUid"));
    }

    @Test
    public void errorsReachTheCallerAsJson() throws JSONException {
        // A missing config yields a result holding only the ERROR key.
        assertEquals("{\"ERROR\":\"CONFIGURATION_NOT_PROVIDED\"}", run(null, () -> {}).get(0).toString());
        // A limit of one element, or of ten characters, is exceeded at once and the error comes
        // back as the first result.
        assertEquals("REACHED_LIMIT_ELEMENT_SIZE", run(config("[]", false, false, 1, 10000000), () -> {}).get(0).getString("ERROR"));
        assertEquals("REACHED_LIMIT_STRING_LENGTH", run(config("[]", false, false, 100000, 10), () -> {}).get(0).getString("ERROR"));
    }
}
