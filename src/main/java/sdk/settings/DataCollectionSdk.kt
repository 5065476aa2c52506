package sdk.settings

import android.content.Context
import android.content.SharedPreferences
import core.ServiceLocator
import java.util.UUID

/**
 * SDK settings and collection state, kept in the application's SharedPreferences.
 */
class DataCollectionSdk private constructor() {
    fun isSdkEnabled(): Boolean {
        // Needs ServiceLocator.setApplication first, or the !! throws NullPointerException.
        return preferences(ServiceLocator.instance.application!!).getBoolean(SDK_ENABLED, false)
    }

    fun setSdkEnabled(enabled: Boolean) {
        preferences(ServiceLocator.instance.application!!).edit().putBoolean(SDK_ENABLED, enabled).apply()
    }

    companion object {
        private const val SDK_ENABLED = "sdk_enabled"
        internal const val COLLECTION_ENABLED = "collection_enabled"
        private const val RESETTABLE_ID = "resettable_id"

        val instance = DataCollectionSdk()

        var isAvailable = false
            private set

        internal fun preferences(context: Context): SharedPreferences {
            // One file for every caller, so a flag written through any Context is seen through all
            // others.
            return context.getSharedPreferences("data_collection_sdk", Context.MODE_PRIVATE)
        }

        fun initialize(context: Context, apiKey: String) {
            // Sets isAvailable; nothing in this class clears it again.
            isAvailable = true
        }

        // The one flag that TaskLauncher.setCollectionEnabled writes; null before it was ever written.
        private fun collectionFlag(context: Context): Boolean? {
            val preferences = preferences(context)
            // contains tells "never written" apart from a stored false, which getBoolean's default
            // alone cannot do.
            return if (preferences.contains(COLLECTION_ENABLED)) preferences.getBoolean(COLLECTION_ENABLED, false) else null
        }

        fun isCollectionEnabled(context: Context): Boolean {
            // Both this and isCollectionStopped are false while the flag was never written, so
            // "not enabled" does not mean "stopped".
            return collectionFlag(context) == true
        }

        fun isCollectionStopped(context: Context): Boolean {
            return collectionFlag(context) == false
        }

        fun getResettableId(context: Context): String {
            val preferences = preferences(context)
            var id = preferences.getString(RESETTABLE_ID, null)
            // The first call creates and stores the ID; later calls return that same ID.
            if (id == null) {
                id = UUID.randomUUID().toString()
                preferences.edit().putString(RESETTABLE_ID, id).apply()
            }
            return id
        }
    }
}
