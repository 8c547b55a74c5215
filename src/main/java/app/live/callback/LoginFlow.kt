package app.live.callback

import account.AccountManager
import callback.ChatSendCallback
import nk.UserSession

/** The visitor login's last step: the user saved in the session logs in to IM. */
class LoginFlow {

    /** Hears a failed step of the login. */
    interface LoginCallback {
        fun onFailure(code: Int, msg: String)
    }

    /** Logs the session's user in to IM with the saved IM password; a failure goes to [callback]. */
    fun loginIm(callback: LoginCallback) {
        AccountManager.login(UserSession.getUserId().toString(), UserSession.getImSig(), object : ChatSendCallback {
            override fun onSuccess(o: Any?) {}

            override fun onError(code: Int, errMsg: String?) {
                callback.onFailure(code, errMsg.orEmpty())
            }
        })
    }
}
