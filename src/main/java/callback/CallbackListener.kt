package callback

/** Hears the messages of one [type] (a [MessageHandler] constant) that [CallbackManager] hands out. */
interface CallbackListener {
    /** Names the listener. */
    val tag: String

    /** The kind of message it hears. */
    val type: Int

    fun process(message: Message)
}
