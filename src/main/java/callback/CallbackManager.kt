package callback

/**
 * Hands the outcome of the IM login ([im.ImSession.connect]) to whoever waits for it. The login
 * may finish before or after a callback is set: a callback set later hears the known outcome at
 * once. Each callback hears one outcome.
 */
class CallbackManager private constructor() {

    /** The outcome of a login: success, or failure with its code and message. */
    interface LoginCallback {
        fun onSuccess()
        fun onFailure(code: Int, message: String)
    }

    private var loginCallback: LoginCallback? = null
    private val loginResultListeners = mutableListOf<LoginCallback>()

    /** The last outcome: null before any, code 0 for success. */
    private var result: Pair<Int, String>? = null

    /** Sets the one callback of the next login outcome, replacing the one set before. */
    fun setLoginCallback(callback: LoginCallback) {
        loginCallback = callback
        deliver()
    }

    /** Adds a listener of the next login outcome. */
    fun addLoginResultListener(listener: LoginCallback) {
        loginResultListeners.add(listener)
        deliver()
    }

    /** The IM login succeeded. */
    fun onLoginSuccess() {
        result = 0 to ""
        deliver()
    }

    /** The IM login failed with [code]. */
    fun onLoginFailure(code: Int, message: String) {
        result = code to message
        deliver()
    }

    /** Forgets the outcome before a new login starts. */
    fun resetLoginResult() {
        result = null
    }

    private fun deliver() {
        val (code, message) = result ?: return
        val waiting = listOfNotNull(loginCallback) + loginResultListeners
        loginCallback = null
        loginResultListeners.clear()
        waiting.forEach { if (code == 0) it.onSuccess() else it.onFailure(code, message) }
    }

    companion object {
        private val callback = CallbackManager()

        @JvmStatic
        fun getCallback(): CallbackManager = callback

        @JvmStatic
        fun getInstance(): CallbackManager = callback
    }

    private val registered = mutableMapOf<CallbackListener, LoginCallback>()

    /** Hands the next login outcome to [listener] when it hears [MessageHandler.LOGIN_SUCCESS] or [MessageHandler.LOGIN_FAILURE]. */
    fun register(listener: CallbackListener) {
        val callback = object : LoginCallback {
            override fun onSuccess() {
                registered.remove(listener)
                if (listener.type == MessageHandler.LOGIN_SUCCESS) listener.process(Message(MessageHandler.LOGIN_SUCCESS))
            }

            override fun onFailure(code: Int, message: String) {
                registered.remove(listener)
                if (listener.type == MessageHandler.LOGIN_FAILURE) listener.process(Message(MessageHandler.LOGIN_FAILURE, code))
            }
        }
        registered[listener] = callback
        addLoginResultListener(callback)
    }

    /** [listener] hears no more outcomes. */
    fun unregister(listener: CallbackListener) {
        registered.remove(listener)?.let { loginResultListeners.remove(it) }
    }

    /** Logs the session's user in to IM again; [callback] hears the outcome. */
    fun relogin(callback: com.tencent.imsdk.v2.V2TIMCallback) {
        resetLoginResult()
        addLoginResultListener(object : LoginCallback {
            override fun onSuccess() = callback.onSuccess()

            override fun onFailure(code: Int, message: String) = callback.onError(code, message)
        })
        im.ImSession.getClient().connect()
    }
}
