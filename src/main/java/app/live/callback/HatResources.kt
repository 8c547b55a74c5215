package app.live.callback

import gk.ApiClient

/**
 * Where the room's animation and picture resources live: files of the backend's resource path,
 * by name.
 */
object HatResources {

    private fun url(name: String): String = ApiClient.baseUrl().trimEnd('/') + "/res/live/" + name

    /** The picture shown in a PK while the other anchor is not there yet. */
    fun getPkWaitImageUrl(): String = url("pk_wait.png")

    /** The picture shown in a PK when the other anchor left. */
    fun getPkDeserterImageUrl(): String = url("pk_deserter.png")

    /** The hats of a marry room, by heart level (index 0 is level 1). */
    object Urls {
        private fun levels(prefix: String): List<String> = (1..3).map { url("${prefix}_hat_$it.mp4") }

        fun manHatUrls(): List<String> = listOf("") + levels("man")

        fun womanHatUrls(): List<String> = listOf("") + levels("woman")

        fun maleHatUrls(): List<String> = manHatUrls()

        fun femaleHatUrls(): List<String> = womanHatUrls()

        /** The MVP card's effect for a man. */
        fun forMan(): String = url("mvp_man.mp4")

        fun forWoman(): String = url("mvp_woman.mp4")
    }
}
