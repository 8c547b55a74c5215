package dr

/** Whether a check (permissions, login) let the user go on. */
interface ResultCallback {
    fun onResult(allowed: Boolean)

    fun onError(code: Int, msg: String) {}

    fun onSuccess(obj: Any) {}
}
