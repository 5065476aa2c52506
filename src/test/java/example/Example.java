package example;

import android.app.Application;

import app.bridge.JsonResultListener;
import app.sensor.ContextHolder;
import app.sensor.SensorCollector;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.lifecycle.SdkManager;
import sdk.settings.SdkState;

/**
 * Does what a host app does: drives the SDK lifecycle, then runs one collection and prints its
 * JSON. Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws JSONException {
        Application app = RuntimeEnvironment.getApplication();

        // Runs the lifecycle in the order a host app would: enable, start, read state, stop.
        SdkManager manager = new SdkManager(app);
        manager.enableSdk();
        System.out.println("enableSdk done");
        manager.startCollection();
        System.out.println("startCollection done");
        System.out.println("getApiKey: " + manager.getApiKey());
        System.out.println("isCollectionStopped: " + manager.isCollectionStopped());
        manager.stopCollection();
        System.out.println("stopCollection done, isCollectionStopped: " + manager.isCollectionStopped());
        System.out.println("versionName: " + SdkState.INSTANCE.getVersionName());

        JSONObject config = new JSONObject("{"
                + "\"scope\":{\"collect_only_public_methods_and_fields\":true,\"collect_static_methods_and_fields\":true,"
                + "\"collect_only_zero_argument_methods\":true,\"run_sensor_scan\":false,\"run_network_capabilities\":true,"
                + "\"services\":[\"sensor\"],\"objects\":[\"android.os.Build\"]},"
                + "\"privacy_safeguards\":{\"method_pattern_whitelist\":[\"get.*\"],\"method_pattern_blacklist\":[\"getSerial\"],\"field_pattern_blacklist\":[]},"
                + "\"size_safeguards\":{\"max_recursion_level\":2,\"max_number_of_elements\":10000,\"max_string_length\":100000}}");
        // Each result is printed indented by 2; a JSONException while formatting is dropped.
        SensorCollector collector = new SensorCollector(app, new ContextHolder(app), new JsonResultListener(json -> {
            try {
                System.out.println(json.toString(2));
            } catch (JSONException ignored) {}
        }));
        collector.start(config);
        // With the sensor scan off, no events are needed between start and stop.
        collector.stop();
    }
}
