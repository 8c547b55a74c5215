package callback

/** The answer of a seat call: its data, or an error code and message. */
interface ResultCallback<T> {
    fun onSuccess(data: T?)

    fun onError(code: Int, msg: String?)
}
