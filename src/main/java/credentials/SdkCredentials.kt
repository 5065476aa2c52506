package credentials

/**
 * Either key may be null.
 */
class SdkCredentials(val apiKey: String?, val clientKey: String?)
