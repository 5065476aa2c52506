/*
 * Runs two collection engines behind one controller: the DataCollectionSdk path, keyed by an API
 * key, and the analytics SDK path, keyed by a client key. enableSdk has to run first. It decodes
 * the built-in encrypted key, fills SdkState's shared key fields and initializes whichever engine
 * has a key. startCollection and stopCollection then read those same fields to decide which engine
 * to switch. Each path hands ServiceLocator the Application before using its services.
 */
package sdk.lifecycle

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.opensignal.sdk.data.task.a_2
import com.opensignal.sdk.framework.TNAT_EXTERNAL_Preference
import com.opensignal.sdk.framework.TUException
import core.ServiceLocator
import credentials.SdkCredentials
import extensions.BundleUtils
import java.util.Objects
import jobs.TaskLauncher
import sdk.settings.DataCollectionSdk
import sdk.settings.SdkState

class SdkManager(val context: Context) : SdkController {
    override fun stopCollection() {
        val applicationContext = context.applicationContext

        // The locator gets the Application before TaskLauncher is used, and collection is switched
        // off only if it is currently on, so a repeated stop makes no extra task call.
        if (DataCollectionSdk.isAvailable) {
            ServiceLocator.instance.setApplication(applicationContext.applicationContext as Application)

            if (DataCollectionSdk.isCollectionEnabled(applicationContext)) {
                TaskLauncher.instance.setCollectionEnabled(applicationContext, false)
            }
        }

        // The analytics SDK is told to stop whatever keys SdkState holds.
        SdkState.sdk.stopDataCollection(context.applicationContext)
    }

    override fun enableSdk() {
        val encryptedApiKey = "6q+gdjLhANk2bUEvN1amIhDyB80MZ1dJY4sH46JIoe4Lw5KnGftyQyM4Kmgxo27stC8omLFsS5zTEsNAZGiZp3nVerm1wcjxJ8th65sMuhJqtOJP3PH0Fm1/y0dACYI/FawxMRVBRWmOnHAlZqo6NEo5SUCxm9VccVNDwkqpUn+WHrNP7/KZIFnh/pFL3Tqm0q3j0XYXrQFVc5XKhzRREqYCG3w+XUexochGmauWkBLRIvLCg5WW7QzvNfIDfwcVGprxP/Kj5MF7D00FVkipAMKAEc+RmYT25741iPm7Jlrp/boPyj90j1jh3lDsYrzb2COqOHAOpltgsR0JcpxjK3pUkefpgJryL0WCKljVCXBFIcnyN+zHRN90x9elk2jQzBTHtEkCXs6m6kDB5RKFS6PIeQHAPo2TSNWpplMfuu+JfpiR1+mUjfHiYc35ZKUHzzJ8EX2M+UP97q+kFaZ0zy1H3M6Og6EgQHfBHizbgbT/ESK7V9YgTSF2xx4rb2KdrXfkLJDG2hmf2mMAf9UX6RU2K8jsOtuCR3ZYWfCwgMF23yy44pQtAeTRrYIHP9S3fVA+Mvb7nnFYqqojZlaHkl7lOnXNXjfUzqf8r2It+UYAwLKOJy/tuGxqzcTMct6fGzXCB0NlFlNTKf9EbQEknpdtOWbqGvhtMWOgcg9Dk5tQS2Yi27pVnZpL/PuE2PeJXBlJWbtPAYWnwgBG+L9fMd=="

        // Any exception while decoding leaves keys null, including a failed cast of the
        // application context. That sends the encrypted key down the client-key path below.
        var keys: SdkCredentials?
        try {
            val services = ServiceLocator.instance
            services.setApplication(context.applicationContext as Application)
            keys = services.keyDecoder()
                .decode(encryptedApiKey).credentials
        } catch (ignored: Exception) {
            keys = null
        }
        // A blank decoded key counts as absent: an apiKey of "  " gives null here.
        val apiKey = if (keys?.apiKey.isNullOrBlank()) null else keys?.apiKey

        // Without a decoded API key the encrypted key is handed to the analytics SDK as its client key
        SdkState.apiKey = if (apiKey != null) encryptedApiKey else null
        SdkState.clientKey = if (apiKey != null) keys?.clientKey else encryptedApiKey

        // The DataCollectionSdk path is initialized only when decoding produced a non-blank API
        // key.
        if (SdkState.hasApiKey()) {
            SdkState.apiKey?.let {
                DataCollectionSdk.initialize(context.applicationContext, it)
            }
        }

        if (SdkState.hasClientKey()) {
            SdkState.clientKey?.let { clientKey ->
                val applicationContext = context.applicationContext
                try {
                    SdkState.sdk.initialize(applicationContext, clientKey)

                    // Pass the resettable ID on to the analytics SDK
                    if (SdkState.getApiKey(applicationContext) != "API KEY NOT INITIALIZED") {
                        TNAT_EXTERNAL_Preference.setResettableID(
                            applicationContext.applicationContext,
                            SdkState.getApiKey(applicationContext)
                        )
                    }
                } catch (e: TUException) {
                    // A TUException from initialization is only printed, and enabling still goes
                    // on to the settings step below.
                    e.printStackTrace()
                }
            }
        }

        val application = context.applicationContext as Application
        val services = ServiceLocator.instance
        services.setApplication(application.applicationContext as Application)
        // Only the first enable sets the stored flag and launches the ENABLE_SDK task, and later
        // calls skip this block.
        if (!services.sdkSettings().isSdkEnabled()) {
            services.setApplication(application)
            services.sdkSettings().setSdkEnabled(true)
            // If taskConfig returns null, this throws before any task is launched, after the
            // enabled flag has already been set.
            Objects.requireNonNull(services.taskConfig())
            val bundle = Bundle()
            BundleUtils.putEnum(bundle, "EXECUTION_TYPE", a_2.ENABLE_SDK)
            TaskLauncher.instance.startTask(context, bundle)
        }
    }

    override fun startCollection() {
        // The API-key engine is switched on only if it is available and not already enabled.
        if (SdkState.hasApiKey()) {
            val applicationContext = context.applicationContext
            if (DataCollectionSdk.isAvailable) {
                val services = ServiceLocator.instance
                services.setApplication(applicationContext.applicationContext as Application)

                if (!DataCollectionSdk.isCollectionEnabled(applicationContext)) {
                    TaskLauncher.instance.setCollectionEnabled(applicationContext, true)
                }
            }
        }
        // The analytics SDK restarts only while DataCollectionSdk does not report collection as
        // stopped.
        if (SdkState.hasClientKey() && !DataCollectionSdk.isCollectionStopped(context.applicationContext)) {
            SdkState.sdk.startDataCollection(context.applicationContext)
        }
    }

    fun isCollectionStopped(): Boolean {
        return DataCollectionSdk.isCollectionStopped(context.applicationContext)
    }

    override fun getApiKey(): String {
        return SdkState.getApiKey(context)
    }
}
