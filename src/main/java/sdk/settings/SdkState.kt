/*
 * Holds process-wide key state shared with SdkManager: two nullable keys set during enabling, and
 * checks that treat both null and blank as missing.
 */
package sdk.settings

import android.content.Context
import com.opensignal.sdk.framework.AnalyticsSDK
import com.opensignal.sdk.framework.SDKFactory

object SdkState {
    val sdk: AnalyticsSDK = SDKFactory.getTheSDK()
    val config: DataCollectionSdk = DataCollectionSdk.instance

    var apiKey: String? = null
    var clientKey: String? = null

    fun hasApiKey(): Boolean {
        return !apiKey.isNullOrBlank()
    }

    fun hasClientKey(): Boolean {
        return !clientKey.isNullOrBlank()
    }

    /**
     * Computed once, on first read. A read before enableSdk fixes the value at "API KEY NOT
     * INITIALIZED" even after keys are set later.
     */
    val versionName: String by lazy {
        when {
            hasApiKey() && !hasClientKey() -> "81.6.0"
            hasClientKey() && !hasApiKey() -> AnalyticsSDK.VERSION
            hasApiKey() && hasClientKey() -> "81.6.0t"
            else -> "API KEY NOT INITIALIZED"
        }
    }

    @JvmStatic
    fun getApiKey(context: Context): String {
        // Returns the resettable ID only when an API key is held, and otherwise returns the
        // sentinel text.
        return if (hasApiKey()) DataCollectionSdk.getResettableId(context.applicationContext) else "API KEY NOT INITIALIZED"
    }
}
