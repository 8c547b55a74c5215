package im

/** Reaches the app's IM link, [ImSession]. */
object ImHelper {

    @JvmStatic
    fun getClient(): ImSession = ImSession.getClient()
}
