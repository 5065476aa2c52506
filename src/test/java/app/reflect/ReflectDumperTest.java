package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.sensor.PatternFilter;
import app.sensor.ScanConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ReflectDumperTest {
    public static class Base {
        public int inherited = 1;
    }

    public static class Sample extends Base {
        public static int COUNT = 4;
        private int hidden = 2;
        private int blocked = 5;
        public int shown = 3;
        public Sample self;
        public Object nothing;
        public int[] numbers = {1, 2};
        public List<Integer> list = new ArrayList<>(Arrays.asList(7, null));
        public Base base = new Base();

        public Sample(Sample other) {
            this.self = other;
        }

        public String getName() {
            return "sample";
        }

        public Sample getItself() {
            return this;
        }

        public String getSecret() {
            return "secret";
        }

        public boolean isOk() {
            return true;
        }

        public int getTwice(int x) {
            return 2 * x;
        }
    }

    /**
     * Methods must match get.*, getSecret is blacklisted by name, and fields matching block.* are
     * dropped.
     */
    private static final PatternFilter FILTER = new PatternFilter(Arrays.asList("get.*"), Arrays.asList("getSecret"), Arrays.asList("block.*"));

    // A shallow limit keeps the dump out of JDK internals, which the JVM's modules keep closed.
    private static ScanConfig shallowConfig() throws JSONException {
        return new ScanConfig(new JSONObject("{\"size_safeguards\":{\"max_recursion_level\":2}}"));
    }

    private static JSONObject dump(ScanConfig config) {
        // The outer Sample's self holds a second Sample, whose own self is null.
        return new ReflectDumper(new Sample(new Sample(null)), 0, config, FILTER).dump();
    }

    @Test
    public void membersFollowTheScope() throws JSONException {
        ScanConfig config = shallowConfig();
        // By default only declared fields are dumped: private hidden shows, inherited does not,
        // and there is no static section.
        JSONObject declared = dump(config).getJSONObject("fields");
        assertTrue(declared.getJSONObject("member").has("hidden"));
        assertFalse(declared.getJSONObject("member").has("inherited"));
        assertFalse(declared.has("static"));

        // Public-only with statics on: inherited appears through the public lookup, hidden goes,
        // and COUNT shows as the string "4".
        config.collectOnlyPublic = true;
        config.collectStatic = true;
        JSONObject publicOnly = dump(config).getJSONObject("fields");
        assertTrue(publicOnly.getJSONObject("member").has("inherited"));
        assertFalse(publicOnly.getJSONObject("member").has("hidden"));
        assertEquals("4", publicOnly.getJSONObject("static").getString("COUNT"));
    }

    @Test
    public void methodsAndFieldsPassTheFilters() throws JSONException {
        ScanConfig config = shallowConfig();
        JSONObject json = dump(config);
        JSONObject methods = json.getJSONObject("methods").getJSONObject("member");
        assertEquals("sample", methods.getString("getName"));
        assertFalse(methods.has("getSecret"));
        // isOk fails the get.* whitelist; getTwice takes an argument, so it is dropped while only
        // zero-argument methods are collected.
        assertFalse(methods.has("isOk"));
        assertFalse(methods.has("getTwice"));
        assertFalse(json.getJSONObject("fields").getJSONObject("member").has("blocked"));

        // Once argument methods are allowed, getTwice is listed by its parameter types instead of
        // being called.
        config.collectOnlyZeroArg = false;
        assertEquals("REQUIRES: int", dump(config).getJSONObject("methods").getJSONObject("member").getString("getTwice"));
    }

    @Test
    public void valuesOfEachKind() throws JSONException {
        ScanConfig config = shallowConfig();
        JSONObject json = dump(config);
        JSONObject fields = json.getJSONObject("fields").getJSONObject("member");
        // A method that returns the dumped object itself is written as SELF, not dumped again.
        assertEquals("SELF", json.getJSONObject("methods").getJSONObject("member").getString("getItself"));
        // Nested objects sit under their simple class name; the inner Sample's null self gives
        // NULL.
        assertEquals("NULL", fields.getJSONObject("self").getJSONObject("Sample").getJSONObject("fields").getJSONObject("member").getString("self"));
        assertEquals("NULL", fields.getString("nothing"));
        // A primitive array becomes one space-separated string.
        assertEquals("1 2", fields.getJSONObject("numbers").getJSONObject("int[]").getString("intValues"));
        JSONArray elements = fields.getJSONObject("list").getJSONObject("ArrayList").getJSONArray("listValues");
        // Each list element is wrapped in its class name; a null element gives a NULL key.
        assertTrue(elements.getJSONObject(0).has("Integer"));
        assertTrue(elements.getJSONObject(1).has("NULL"));
        assertEquals("1", fields.getJSONObject("base").getJSONObject("Base").getJSONObject("fields").getJSONObject("member").getString("inherited"));

        // With a limit of 1 the nested base is not dumped, and an error key takes its place.
        config.maxRecursion = 1;
        fields = dump(config).getJSONObject("fields").getJSONObject("member");
        assertEquals(0, fields.getJSONObject("base").getInt("ERROR_REACHED_MAX_RECURSION"));
    }

    @Test
    public void formatTemplateFillsEachPlaceholderKind() {
        // Indexes count the arguments from 1: index 3 picks 5, so "a=" plus "5" gives "a=5".
        assertEquals("a=5", new ReflectDumper(new String[] {"a=", ""}, new int[] {3}, new String[] {"%d"}, 1).formatTemplate("t", 1L, 5, 2L));
        // Index 1 without a format inserts "t" as it is; indexes 2 and 4 pick 1 and 2.
        assertEquals("t 1 2!", new ReflectDumper(new String[] {"", " ", " ", "!"}, new int[] {1, 2, 4}, new String[] {null, "%d", "%d"}, 3).formatTemplate("t", 1L, 5, 2L));
        // Index 9 has no argument, so that placeholder adds nothing.
        assertEquals("a=", new ReflectDumper(new String[] {"a=", ""}, new int[] {9}, new String[] {"%d"}, 1).formatTemplate("t", 1L, 5, 2L));
    }

    @Test
    public void scanConfigKeepsDefaultsForMissingSections() throws JSONException {
        // Only max_recursion_level is given; everything else keeps its default: 10000 elements,
        // 100000 characters, network scan on, no services.
        ScanConfig config = shallowConfig();
        assertEquals(2, config.maxRecursion);
        assertEquals(10000, config.maxElements);
        assertEquals(100000, config.maxStringLength);
        assertTrue(config.runNetworkCapabilities);
        assertEquals(0, config.services.length());
    }
}
