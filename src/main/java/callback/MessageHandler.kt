package callback

/** The kinds of [Message]. */
object MessageHandler {
    /** The IM login succeeded. */
    const val LOGIN_SUCCESS = 1

    /** The IM login failed; the message carries the code. */
    const val LOGIN_FAILURE = 2
}
