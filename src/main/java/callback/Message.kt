package callback

/** A message of [CallbackManager] to its [CallbackListener]s: its [type] and what it carries. */
class Message(val type: Int, val data: Any? = null)
