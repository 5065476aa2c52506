/*
 * An immutable pair of two strings; toString joins them with a comma and a space, for example "a,
 * b".
 */
package app.reflect;

/**
 * Just a key value data unit
 * */
public final class KeyValue {
    public final String key;
    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + ", " + value;
    }
}
