package callback

/**
 * The outcome of a permission or entry check. Each caller overrides what it needs: the success,
 * the error, the allowed/denied result, or a state change.
 */
interface PermissionCallback {
    fun onSuccess(data: Any?) {}

    fun onError(code: Int, msg: String?) {}

    fun onResult(allowed: Boolean) {}

    fun onStateChange(state: Boolean) {}
}
