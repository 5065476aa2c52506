package sdk.lifecycle

import android.app.Application
import core.ServiceLocator
import jobs.TaskLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import sdk.settings.DataCollectionSdk
import sdk.settings.SdkState

@RunWith(RobolectricTestRunner::class)
class SdkManagerTest {
    private lateinit var app: Application
    private lateinit var manager: SdkManager

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        manager = SdkManager(app)
        // SdkState is one shared object, so the keys are cleared before each test.
        SdkState.apiKey = null
        SdkState.clientKey = null
    }

    /**
     * AnalyticsSDK logs each call under this tag, so the list gives the calls in order.
     */
    private fun analyticsCalls(): List<String> = ShadowLog.getLogsForTag("AnalyticsSDK").map { it.msg }

    private fun withApiKey() {
        SdkState.apiKey = "api-key"
        SdkState.clientKey = "client-key"
        // Sets both keys and marks DataCollectionSdk available.
        DataCollectionSdk.initialize(app, "api-key")
    }

    @Test
    fun enableSdkRunsTheEnableTaskOnce() {
        manager.enableSdk()

        assertTrue(ServiceLocator.instance.sdkSettings().isSdkEnabled())
        assertTrue(DataCollectionSdk.isCollectionEnabled(app))
        // The client key is null here because setUp cleared it, so the logged call is "initialize
        // null".
        assertEquals(listOf("initialize " + SdkState.clientKey), analyticsCalls())

        // A second enableSdk must leave a recorded stop in place.
        TaskLauncher.instance.setCollectionEnabled(app, false)
        manager.enableSdk()
        assertTrue(manager.isCollectionStopped())
    }

    @Test
    fun startCollectionSwitchesCollectionOnAndStartsTheAnalyticsSdk() {
        withApiKey()

        manager.startCollection()

        assertTrue(DataCollectionSdk.isCollectionEnabled(app))
        assertEquals(listOf("startDataCollection"), analyticsCalls())
    }

    @Test
    fun startCollectionWithoutApiKeyKeepsARecordedStop() {
        SdkState.clientKey = "client-key"
        // Without an API key, startCollection neither clears the stop nor calls AnalyticsSDK.
        TaskLauncher.instance.setCollectionEnabled(app, false)

        manager.startCollection()

        assertTrue(manager.isCollectionStopped())
        assertTrue(analyticsCalls().isEmpty())
    }

    @Test
    fun stopCollectionSwitchesCollectionOff() {
        withApiKey()
        manager.startCollection()
        assertFalse(manager.isCollectionStopped())

        manager.stopCollection()

        assertTrue(manager.isCollectionStopped())
        assertEquals("stopDataCollection", analyticsCalls().last())
    }

    @Test
    fun stopCollectionWithoutApiKeyStillStopsTheAnalyticsSdk() {
        manager.stopCollection()

        // The flag was never written, so stopCollection calls AnalyticsSDK but records no stop.
        assertFalse(manager.isCollectionStopped())
        assertEquals(listOf("stopDataCollection"), analyticsCalls())
    }

    @Test
    fun getApiKeyReportsTheResettableIdOnceAnApiKeyIsSet() {
        // Before an API key is set, getApiKey returns a fixed text.
        assertEquals("API KEY NOT INITIALIZED", manager.getApiKey())

        SdkState.apiKey = "api-key"
        // With a key set, getApiKey returns the resettable ID, the same one SdkState.getApiKey
        // gives.
        val id = manager.getApiKey()
        assertNotEquals("API KEY NOT INITIALIZED", id)
        assertEquals(id, SdkState.getApiKey(app))
        // versionName is the same whether or not a client key is set.
        assertEquals("81.6.0", SdkState.versionName)
        SdkState.clientKey = "client-key"
        assertEquals("81.6.0", SdkState.versionName)
    }
}
