package results;

/**
 * Holds one result of a collector run.
 */
public final class ResultHolder {
    public final Object value;

    public ResultHolder(Object value) {
        // Kept as given, null included.
        this.value = value;
    }
}
