package jobs

import android.content.Context
import android.os.Bundle
import com.opensignal.sdk.data.task.a_2
import sdk.settings.DataCollectionSdk

class TaskLauncher private constructor() {
    fun setCollectionEnabled(context: Context, enabled: Boolean) {
        // apply() writes to disk in the background, but reads through the same SharedPreferences
        // see the new value at once.
        DataCollectionSdk.preferences(context).edit()
            .putBoolean(DataCollectionSdk.COLLECTION_ENABLED, enabled).apply()
    }

    /**
     * Runs the task that the bundle's EXECUTION_TYPE names.
     */
    fun startTask(context: Context, bundle: Bundle) {
        // A bundle without EXECUTION_TYPE, or with any other type, does nothing. getSerializable
        // with a class argument needs API 33.
        if (bundle.getSerializable("EXECUTION_TYPE", a_2::class.java) == a_2.ENABLE_SDK) {
            setCollectionEnabled(context, true)
        }
    }

    companion object {
        val instance = TaskLauncher()
    }
}
