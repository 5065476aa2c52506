/*
 * Reads scan options from a JSON configuration, starting from defaults. The scope,
 * privacy_safeguards and size_safeguards sections are each read in their own try block, so a bad
 * section does not affect the others.
 */
package app.sensor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanConfig
{
    public boolean collectOnlyPublic = false;
    public boolean collectStatic = false;
    public boolean collectOnlyZeroArg = true;
    public boolean runSensorScan = false;
    public boolean runNetworkCapabilities = true;

    public JSONArray services;
    public JSONArray objects;

    public int maxRecursion;
    public int maxElements;
    public int maxStringLength;

    /**
     * These lists stay empty by default, and an empty method whitelist then blocks every method in
     * MemberInfo.passesFilter.
     */
    public JSONArray methodWhitelist;
    public JSONArray methodBlacklist;
    public JSONArray fieldBlacklist;

    /**
     * config must not be null, since only JSONException is caught. Within a section, reading stops
     * at the first missing or mistyped key: keys before it are applied and the rest keep their
     * defaults. For example, a scope without "run_sensor_scan" sets the first three flags but
     * leaves services and objects empty.
     */
    public ScanConfig(JSONObject config)
    {
        this.services = new JSONArray();
        this.objects = new JSONArray();

        this.methodWhitelist = new JSONArray();
        this.methodBlacklist = new JSONArray();
        this.fieldBlacklist = new JSONArray();
        // These defaults apply when size_safeguards is absent: six nesting levels, 10000 leaf
        // values and 100000 characters of output.
        this.maxRecursion = 6;
        this.maxElements = 10000;
        this.maxStringLength = 100000;

        try
        {
            JSONObject scope = config.getJSONObject("scope");
            this.collectOnlyPublic = scope.getBoolean("collect_only_public_methods_and_fields");
            this.collectStatic = scope.getBoolean("collect_static_methods_and_fields");
            this.collectOnlyZeroArg = scope.getBoolean("collect_only_zero_argument_methods");
            this.runSensorScan = scope.getBoolean("run_sensor_scan");
            this.runNetworkCapabilities = scope.getBoolean("run_network_capabilities");
            this.services = scope.getJSONArray("services");
            this.objects = scope.getJSONArray("objects");
        }
        catch (JSONException ignored) {}

        try
        {
            JSONObject privacy = config.getJSONObject("privacy_safeguards");
            this.methodWhitelist = privacy.getJSONArray("method_pattern_whitelist");
            this.methodBlacklist = privacy.getJSONArray("method_pattern_blacklist");
            this.fieldBlacklist = privacy.getJSONArray("field_pattern_blacklist");
        }
        catch (JSONException ignored) {}

        try
        {
            JSONObject size = config.getJSONObject("size_safeguards");
            this.maxRecursion = size.getInt("max_recursion_level");
            this.maxElements = size.getInt("max_number_of_elements");
            this.maxStringLength = size.getInt("max_string_length");
        }
        catch (JSONException ignored) {}
    }
}
