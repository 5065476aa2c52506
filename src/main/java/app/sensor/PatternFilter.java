/*
 * Holds three lists of regular expressions and tests a name against them. Each pattern must match
 * the whole name: "get.*" accepts "getName", but "Name" does not.
 */
package app.sensor;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class PatternFilter
{
    public final List<String> methodWhitelist;
    public final List<String> methodBlacklist;
    public final List<String> fieldBlacklist;

    public PatternFilter(List<String> methodWhitelist, List<String> methodBlacklist, List<String> fieldBlacklist)
    {
        this.methodWhitelist = methodWhitelist;
        this.methodBlacklist = methodBlacklist;
        this.fieldBlacklist = fieldBlacklist;
    }

    /**
     * Compiles each pattern on every call. An empty list gives false, and an invalid pattern
     * throws PatternSyntaxException.
     */
    public final boolean matchesAny(String name, List<String> patterns)
    {
        Iterator<String> iterator = patterns.iterator();

        String pattern;

        do
        {
            if (!iterator.hasNext())
            {
                return false;
            }

            pattern = iterator.next();

        } while (!Pattern.compile(pattern).matcher(name).matches());

        return true;
    }


}
