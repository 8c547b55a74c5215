package callback

/** The outcome of an IM call (send, login, logout): a result, or an error code and message. */
interface ChatSendCallback {
    fun onSuccess(data: Any?)

    fun onError(code: Int, message: String?)
}
