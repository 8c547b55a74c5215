package env

/** The backend environments the debug panel switches between. */
object EnvType {

    @JvmStatic
    fun dev(): String = "dev"

    @JvmStatic
    fun online(): String = "online"
}
