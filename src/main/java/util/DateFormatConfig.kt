package util

/** Date patterns the app shows. */
object DateFormatConfig {
    /** Date and time to the minute, e.g. 2024.05.20 13:14. */
    @JvmField
    val timeFormat: ThreadLocal<String> = ThreadLocal.withInitial { "yyyy.MM.dd HH:mm" }
}
