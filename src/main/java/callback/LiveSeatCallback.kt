package callback

/** The answer of a marry-room seat call: its data, or an error code and message. */
abstract class LiveSeatCallback {
    abstract fun onSuccess(o: Any?)

    abstract fun onError(code: Int, msg: String)
}
