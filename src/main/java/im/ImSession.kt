package im

import callback.CallbackManager
import callback.ChatSendCallback
import nk.UserSession

/**
 * The app's link to the IM service: [connect] logs the session's user in with its IM password and
 * reports the outcome to [CallbackManager]; [disconnect] logs out.
 */
class ImSession private constructor() {

    /** Logs the session's user in to IM; a session without a user fails with [ERR_NO_USER]. */
    fun connect() {
        val callbacks = CallbackManager.getCallback()
        callbacks.resetLoginResult()
        val userId = UserSession.getUserId()
        if (userId <= 0) {
            callbacks.onLoginFailure(ERR_NO_USER, "no user to log in to IM")
            return
        }
        AccountManager.login(userId.toString(), UserSession.getImSig(), object : ChatSendCallback {
            override fun onSuccess(data: Any?) = callbacks.onLoginSuccess()

            override fun onError(code: Int, message: String?) = callbacks.onLoginFailure(code, message ?: "")
        })
    }

    /** Logs out of IM when logged in. */
    fun disconnect() {
        if (AccountManager.isLogin()) AccountManager.logout(null)
    }

    companion object {
        /** The failure code of a connect without a logged-in or visitor user. */
        const val ERR_NO_USER = 6014

        private val client = ImSession()

        @JvmStatic
        fun getClient(): ImSession = client
    }
}
