package callback

/** The answer of a black-list call: success with its data, or an error code and message. */
abstract class BlackListCallback {
    abstract fun onSuccess(obj: Any?)

    abstract fun onError(errCode: Int, msg: String?)
}
