package sdk.lifecycle

interface SdkController {
    fun enableSdk()

    fun startCollection()

    fun stopCollection()

    /**
     * Non-null even before a key is set; the tests then expect a fixed text.
     */
    fun getApiKey(): String
}
