package core

import android.app.Application
import credentials.KeyDecoder
import sdk.settings.DataCollectionSdk

class ServiceLocator private constructor() {
    // The application whose SharedPreferences hold the SDK settings.
    internal var application: Application? = null
        private set

    fun setApplication(application: Application) {
        this.application = application
    }

    fun sdkSettings(): DataCollectionSdk {
        return DataCollectionSdk.instance
    }

    /**
     * The settings that a launched task works from; null while no application is set.
     */
    fun taskConfig(): DataCollectionSdk? {
        // Reads application rather than the settings, so a task started before setApplication gets
        // null instead of hitting the application!! inside DataCollectionSdk.
        return if (application == null) null else DataCollectionSdk.instance
    }

    fun keyDecoder(): KeyDecoder {
        // A new decoder on every call; nothing is kept between calls.
        return KeyDecoder()
    }

    companion object {
        val instance = ServiceLocator()
    }
}
