package app.sensor;

import android.content.Context;

import app.reflect.ReflectDumper;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorCollector {
    public Context context;
    public ContextHolder contextHolder;
    public ResultListener listener;
    public AtomicBoolean running = new AtomicBoolean(false);

    public SensorCollector(Context cnx, ContextHolder holder, ResultListener listener) {
        this.context = cnx;
        this.contextHolder = holder;
        this.listener = listener;
    }

    /**
     * Counts non-object values, descending into nested objects; arrays count as one leaf each.
     */
    public final int countLeaves(JSONObject jsonObject) {
        int count = 0;
        Iterator it = jsonObject.keys();

        while(it.hasNext()) {
            String key = (String)it.next();

            try {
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
     * Dumps from depth zero and stores the result under the object's simple class name, replacing
     * any earlier dump of the same class; null objects are skipped.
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
}
