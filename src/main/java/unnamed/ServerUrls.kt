package unnamed

/**
 * Both hosts end with a slash, so relative paths can be joined without adding one.
 */
object ServerUrls {
    val webHost: String
        get() = "https://web.example/"

    val apiHost: String
        get() = "https://api.example/app/"

    /** The backend the app talks to now: the base-URL setting `app.baseUrl` (see gk.ApiClient). */
    @JvmStatic
    fun getBaseUrl(): String = gk.ApiClient.baseUrl()
}
