package display

/** Whether level names and numbers are hidden in room notices (a display setting of the app). */
object LevelDisplayConfig {
    @JvmStatic
    var levelHidden = false

    @JvmStatic
    fun isLevelHidden(): Boolean = levelHidden
}
