package unnamed

/**
 * Both hosts end with a slash, so relative paths can be joined without adding one.
 */
object ServerUrls {
    val webHost: String
        get() = "https://web.example/"

    val apiHost: String
        get() = "https://api.example/app/"
}
