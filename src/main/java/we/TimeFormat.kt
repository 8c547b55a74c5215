package we

/** Date patterns of the app's lists. */
object TimeFormat {
    /** A date: "yyyy-MM-dd". */
    @JvmStatic
    fun datePattern(): String = "yyyy-MM-dd"
}
