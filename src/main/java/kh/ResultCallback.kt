package kh

/** The answer of a room-management call (admin, black list). */
interface ResultCallback {
    fun onSuccess(data: Any?)

    fun onError(code: Int, msg: String?) {}
}
