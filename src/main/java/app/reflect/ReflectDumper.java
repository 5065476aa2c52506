/*
 * Turns any object into nested JSON by reflection, and separately fills text templates. dump is
 * the entry point: it stops at the depth limit, flattens arrays and lists, and otherwise calls
 * dumpMembers, which reads methods and fields through MemberInfo and collectMembers. Each member
 * value goes through dumpValue, which keeps simple values as text and recurses with a new
 * ReflectDumper one level deeper, so depth, config and filter are carried down the tree.
 * formatTemplate gives the same fields other meanings and needs the array constructor.
 */
package app.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sensor.MemberInfo;
import app.sensor.PatternFilter;
import app.sensor.ScanConfig;

public class ReflectDumper
{
    // With the template constructor these hold the text parts (target), the placeholder
    // kinds (filter), the format strings (config) and the placeholder count (depth).
    public final Object target;
    public final int depth;
    public final Object config;
    public final Object filter;

    /**
     * Reflection mode: depth is the nesting level, 0 for a top-level object. Every method except
     * formatTemplate casts config back to ScanConfig and filter to PatternFilter.
     */
    public ReflectDumper(Object target, int depth, ScanConfig config, PatternFilter filter)
    {
        this.target = target;
        this.depth = depth;
        this.config = config;
        this.filter = filter;
    }

    /**
     * Template mode: parts must hold count + 1 entries, and kinds and formats at least count. The
     * other methods cast these fields to ScanConfig or PatternFilter, which these arrays are not.
     */
    public ReflectDumper(String[] parts, int[] kinds, String[] formats, int count)
    {
        this.target = parts;
        this.filter = kinds;
        this.config = formats;
        this.depth = count;
    }

    /**
     * Alternates text parts with placeholders. Kind 1 inserts text as it is; kinds 2, 3 and 4
     * format firstLong, intValue or secondLong with that slot's format string; any other kind
     * inserts nothing. For example, parts {"a=", ", b=", ""}, kinds {1, 2}, formats {null, "%d"},
     * count 2, text "x" and firstLong 7 give "a=x, b=7".
     */
    public String formatTemplate(String text, long firstLong, int intValue, long secondLong)
    {
        StringBuilder sb = new StringBuilder();
        int i = 0;

        while (true)
        {
            // The last part comes after the final placeholder, so parts is read at index depth;
            // with a count of 0 only parts[0] is returned.
            if (i >= this.depth)
            {
                return sb.append(((String[]) this.target)[this.depth]).toString();
            }

            sb.append(((String[]) this.target)[i]);
            int[] kinds = (int[]) this.filter;

            if (kinds[i] == 1)
            {
                sb.append(text);
            }
            else if (kinds[i] == 2)
            {
                // Locale.US keeps number formatting independent of the device's default locale.
                sb.append(String.format(Locale.US, ((String[]) this.config)[i], firstLong));
            }
            else if (kinds[i] == 3)
            {
                sb.append(String.format(Locale.US, ((String[]) this.config)[i], intValue));
            }
            else if (kinds[i] == 4)
            {
                sb.append(String.format(Locale.US, ((String[]) this.config)[i], secondLong));
            }

            i++;
        }
    }

    /**
     * A marker stored in place of a subtree that the depth limit cuts off; its value is the depth
     * at which the cut happened. The catch only satisfies put's checked exception.
     */
    public JSONObject recursionLimitJson()
    {
        try
        {
            return new JSONObject().put("ERROR_REACHED_MAX_RECURSION", this.depth);
        }
        catch (JSONException e)
        {
            return new JSONObject();
        }
    }

    /**
     * Converts one member value for JSON. Null becomes "NULL"; boxed numbers, characters,
     * booleans, char sequences and NIO buffers become their toString text; the dumped object
     * itself becomes "SELF". Anything else is dumped one level deeper and wrapped as
     * {SimpleClassName: dump}.
     */
    public Object dumpValue(Object o)
    {
        if(o == null)
        {
            return "NULL";
        }
        else if(
                   (o instanceof Integer)
                || (o instanceof Byte)
                || (o instanceof Long)
                || (o instanceof Float)
                || (o instanceof Double)
                || (o instanceof BigDecimal)
                || (o instanceof BigInteger)
                || (o instanceof Character)
                || (o instanceof CharSequence)
                || (o instanceof Boolean)
                || (o instanceof Short)
                || (o instanceof java.nio.Buffer)
        )
        {
            return o.toString();
        }
        else if(o == target)
        {
            return "SELF";
        }
        else
        {
            // The child would sit at depth + 1. With maxRecursion 6, a dumper at depth 5 stores
            // the marker instead of creating a depth-6 child.
            if(this.depth + 1 >= ((ScanConfig)this.config).maxRecursion)
            {
                return this.recursionLimitJson();
            }
            else
            {
                JSONObject value = new JSONObject();
                JSONObject dump = new ReflectDumper(o, this.depth + 1, (ScanConfig) this.config, (PatternFilter) this.filter).dump();
                // Arrays get names such as "int[]". Each value has its own wrapper object, so two
                // values of the same class do not collide.
                String name = o.getClass().getSimpleName();

                try
                {
                    value.put(name, dump);
                } catch (JSONException ignored) {}

                return value;
            }
        }
    }

    public Method[] methodsOf(Class cls, ScanConfig cfg)
    {
        // getMethods lists public methods, inherited ones included. getDeclaredMethods lists every
        // method this class declares itself, private ones included, but none inherited.
        return cfg.collectOnlyPublic? cls.getMethods() : cls.getDeclaredMethods();
    }

    public Object[] fieldsOf(Class cls, ScanConfig cfg)
    {
        // The same public-versus-declared choice as methodsOf, for fields.
        return cfg.collectOnlyPublic? cls.getFields() : cls.getDeclaredFields();
    }

    // Builds a depth prefix; the result is not used.
    public void logDepth(int maxDepth, int depth, Object target)
    {
        StringBuilder sb = new StringBuilder("[" + depth + "/" + maxDepth + "] ");

        for (int i = 0; i < depth; i++) {
            sb.append("-");
        }

        target.getClass();
    }

    /**
     * target must not be null; dump checks for null before calling this.
     */
    public boolean isArrayLike(Object target) {
        return (target instanceof List)
                || target.getClass().isArray();
    }

    /**
     * True for a method with parameters when only zero-argument methods are wanted. MemberInfo
     * never invoked such methods; they carry only a "REQUIRES: ..." value.
     */
    public boolean isSkippedMethod(MemberInfo m, ScanConfig s)
    {
        return s.collectOnlyZeroArg
                && m.kind == MemberInfo.Kind.METHOD
                && ((Method)m.member).getParameterTypes().length != 0;
    }

    /**
     * Returns {"static": {...}, "member": {...}}, each keyed by member name, and leaves "static"
     * out unless collectStatic is set. Values are already read in the MemberInfo constructor, so
     * static members are read even when their group is dropped. Overloaded methods share a name,
     * so the last one in array order replaces the earlier ones.
     */
    public JSONObject collectMembers(Object[] members, Object instance, ScanConfig scanConfig)
    {
        JSONObject json = new JSONObject();
        JSONObject member = new JSONObject();
        JSONObject staticMember = new JSONObject();

        for (Object rawMember : members)
        {
            MemberInfo mi = new MemberInfo(rawMember, instance, (PatternFilter) filter);

            // A MemberInfo that fails the filter was never given a value, so it is not stored.
            if (mi.passesFilter() && !isSkippedMethod(mi, scanConfig))
            {
                JSONObject group = mi.isStatic? staticMember : member;

                try {
                    group.put(mi.name, this.dumpValue(mi.value));
                }
                catch (JSONException ignored) {}
            }
        }

        if (scanConfig.collectStatic)
        {
            try {
                json.put("static", staticMember);
            }
            catch (JSONException ignored) {}
        }

        try {
            json.put("member", member);
        }
        catch (JSONException ignored) {}

        return json;
    }

    public JSONObject dumpMembers()
    {
        return dumpMembers(this.target.getClass(), this.target);
    }

    /**
     * Dumps targetClass's members as read on instance; a null instance gives values for static
     * members only.
     */
    public JSONObject dumpMembers(Class targetClass, Object instance)
    {
        // The result has the shape {"methods": {...}, "fields": {...}}. With a null instance,
        // instance members get the text "NULL POINTER EXCEPTION" from MemberInfo.
        Object[] methods = this.methodsOf(targetClass, (ScanConfig)this.config);
        Object[] fields = this.fieldsOf(targetClass, (ScanConfig)this.config);
        JSONObject json = new JSONObject();
        JSONObject jsonMethods = this.collectMembers(methods, instance, (ScanConfig) this.config);

        try {
            json.put("methods", jsonMethods);
        }
        catch (JSONException ignored) {}

        JSONObject jsonFields = this.collectMembers(fields, instance, (ScanConfig) this.config);

        try {
            json.put("fields", jsonFields);
        }
        catch (JSONException ignored) {}

        return json;
    }

    /**
     * Returns an empty object for null and the limit marker once depth exceeds maxRecursion;
     * int, float, double and String arrays become one space-separated string, lists and other
     * arrays a JSONArray of per-element dumps.
     */
    public JSONObject dump()
    {
        int maxRecursion = ((ScanConfig) config).maxRecursion;

        // Children made by dumpValue never pass maxRecursion - 1, and list elements keep their
        // parent's depth. So this cut fires only for a dumper given a larger depth directly, for
        // example depth 0 with a negative configured maxRecursion.
        if(depth > maxRecursion)
        {
            return recursionLimitJson();
        }
        else
        {
            if (target == null)
            {
                return new JSONObject();
            }
            else
            {
                logDepth(maxRecursion, depth, target);

                if (isArrayLike(target))
                {
                    Object o = this.target;
                    PatternFilter filter = (PatternFilter)this.filter;

                    JSONArray array;
                    JSONObject json;
                    JSONObject value;

                    // For example, int[]{1, 2, 3} gives {"intValues": "1 2 3"}, and an empty array
                    // gives {"intValues": ""}; trim only drops the trailing space.
                    if(o instanceof int[])
                    {
                        StringBuilder sb = new StringBuilder();

                        for(int i : (int[]) o) {
                            sb.append(i);
                            sb.append(" ");
                        }

                        value = new JSONObject();

                        String finalString = sb.toString().trim();
                        try {
                            value.put("intValues", finalString);
                        }
                        catch (JSONException e) {}

                        return value;
                    }
                    else if(o instanceof float[])
                    {
                        StringBuilder sb = new StringBuilder();

                        for(float i : (float[]) o) {
                            sb.append(i);
                            sb.append(" ");
                        }

                        value = new JSONObject();

                        String finalString = sb.toString().trim();
                        try {
                            value.put("floatValues", finalString);
                        }
                        catch (JSONException e) {}

                        return value;
                    }
                    else if(o instanceof String[])
                    {
                        StringBuilder sb = new StringBuilder();

                        // Null elements appear as the text "null", and strings that contain spaces
                        // cannot be told apart once joined.
                        for(String i : (String[]) o) {
                            sb.append(i);
                            sb.append(" ");
                        }

                        value = new JSONObject();

                        String finalString = sb.toString().trim();
                        try {
                            value.put("stringValues", finalString);
                        }
                        catch (JSONException e) {}

                        return value;
                    }
                    else if(o instanceof double[])
                    {
                        StringBuilder sb = new StringBuilder();

                        for(double i : (double[]) o) {
                            sb.append(i);
                            sb.append(" ");
                        }

                        value = new JSONObject();

                        String finalString = sb.toString().trim();
                        try {
                            value.put("doubleValues", finalString);
                        }
                        catch (JSONException e) {}

                        return value;
                    }
                    else
                    {
                        // Other primitive arrays, such as byte[] or long[], and object arrays are
                        // boxed element by element into a list, so one loop handles both arrays
                        // and Lists.
                        array = new JSONArray();

                        if(o.getClass().isArray()) {
                            Object[] items = new Object[Array.getLength(o)];
                            for (int i = 0; i < items.length; i++) {
                                items[i] = Array.get(o, i);
                            }
                            o = Arrays.asList(items);
                        }

                        for(Object e : (List)o)
                        {
                            value = new JSONObject();
                            // List elements keep the list's depth, so each nested list does not
                            // use up a recursion level.
                            json = new ReflectDumper(e, this.depth, (ScanConfig) this.config, filter).dump();
                            // Each element becomes {SimpleClassName: dump}. A null element gives
                            // {"NULL": {}}, because dump of a null target is empty. Boxed
                            // elements, such as a Long from a long[], are dumped member by member
                            // like any object, not as plain text.
                            String name = e == null ? "NULL" : e.getClass().getSimpleName();
                            try {
                                value.put(name, json);
                            }
                            catch (JSONException ignored) {}

                            array.put(value);
                        }

                        value = new JSONObject();

                        try {
                            value.put("listValues", array);
                        }
                        catch (JSONException ignored) {}

                        return value;
                    }
                }
                else
                {
                    // Any other non-null target is dumped member by member.
                    return dumpMembers();
                }
            }
        }
    }
}
