/*
 * Describes one reflected field or method and, when its name passes the PatternFilter, reads its
 * value on the given instance during construction. Fields are read with access checks turned off.
 * Methods without parameters are invoked; methods with parameters are described only by their
 * parameter types. Failures are stored as fixed text values instead of thrown, so collectMembers
 * can put every result into JSON.
 */
package app.sensor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class MemberInfo
{
    public enum Kind {FIELD, METHOD}

    public Kind kind;
    public String name;
    public boolean isStatic;
    public Object member;
    public Object value;
    public final Object instance;
    public final PatternFilter filter;


    public MemberInfo(Object member, Object instance, PatternFilter filter)
    {
        this.instance = instance;
        this.filter = filter;
        this.member = member;

        // kind and name must be set before passesFilter runs, because it reads both. Any other
        // member type leaves kind null, and a later passesFilter call then throws.
        if(member instanceof Field)
        {
            this.kind = Kind.FIELD;
            Field f = (Field) member;
            this.name = f.getName();
            this.isStatic = Modifier.isStatic(f.getModifiers());

            if(this.passesFilter())
            {
                Object value;

                try
                {
                    f.setAccessible(true);
                    // With a null instance, reading an instance field throws NullPointerException,
                    // which is caught below; static fields ignore the instance.
                    value = f.get(instance);
                }
                catch (IllegalAccessException e)
                {
                    value = "ILLEGAL ACCESS EXCEPTION";
                }
                catch (IllegalArgumentException e)
                {
                    value = "ILLEGAL ARGUMENT EXCEPTION";
                }
                catch (NullPointerException e)
                {
                    value = "NULL POINTER EXCEPTION";
                }

                this.value = value;
            }
        }
        else if(member instanceof Method)
        {
            this.kind = Kind.METHOD;
            Method me = (Method) member;
            this.name = me.getName();
            this.isStatic = Modifier.isStatic(me.getModifiers());

            if(this.passesFilter())
            {
                Object value;

                // Methods that need arguments are never invoked. For example, foo(int, String)
                // gets the value "REQUIRES: int String".
                if(me.getParameterTypes().length > 0)
                {
                    StringBuilder builder = new StringBuilder();

                    for(Class cls : me.getParameterTypes())
                    {
                        builder.append(cls.getSimpleName());
                        builder.append(" ");
                    }

                    value = "REQUIRES: " + builder.toString().trim();
                }
                else
                {
                    try
                    {
                        me.setAccessible(true);
                        // The returned value may be any object or null, and dumpValue decides how
                        // to render it. Exceptions thrown inside the method arrive wrapped as
                        // InvocationTargetException.
                        value = me.invoke(instance);
                    }
                    catch (IllegalAccessException e)
                    {
                        value = "ILLEGAL ACCESS EXCEPTION";
                    }
                    catch (IllegalArgumentException e)
                    {
                        value = "ILLEGAL ARGUMENT EXCEPTION";
                    }
                    catch (NullPointerException e)
                    {
                        value = "NULL POINTER EXCEPTION";
                    }
                    catch (InvocationTargetException e)
                    {
                        value = "INVOCATION TARGET EXCEPTION";
                    }
                    catch (NoClassDefFoundError e)
                    {
                        // A NoClassDefFoundError raised during the call is also kept as text
                        // instead of being rethrown.
                        value = "NO CLASS FOUND";
                    }
                }

                this.value = value;
            }
        }
    }


    /**
     * Fields pass unless a blacklist pattern matches. Methods pass only if a whitelist pattern
     * matches and no blacklist pattern does, so an empty method whitelist lets no method through.
     */
    public boolean passesFilter()
    {
        String name = this.name;
        if(this.kind == Kind.FIELD)
        {
            return !this.filter.matchesAny(name, this.filter.fieldBlacklist);
        }
        else if(this.kind == Kind.METHOD)
        {
            if (this.filter.matchesAny(name, this.filter.methodWhitelist) && !this.filter.matchesAny(name, this.filter.methodBlacklist))
            {
                return true;
            }

            return false;
        }
        else
        {
            throw new RuntimeException("Unexpected type" + this.kind);
        }
    }

}
