package kh

/** The answer of a backend call: its data, or an error code and message. */
interface ApiCallback<T> {
    fun onSuccess(data: T?)

    fun onError(code: Int, msg: String?) {}
}
