package extensions

import android.os.Bundle

object BundleUtils {
    fun putEnum(bundle: Bundle, key: String, value: Enum<*>) {
        // Stored as a Serializable, so it must be read back with getSerializable, as
        // TaskLauncher.startTask does for EXECUTION_TYPE.
        bundle.putSerializable(key, value)
    }
}
