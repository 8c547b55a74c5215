package account

import callback.ChatSendCallback
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager

/** The IM account: logs a user in to the IM service with its IM password, and out again. */
object AccountManager {

    /** Logs [userId] in with [userSig]; [callback] hears the outcome. */
    @JvmStatic
    fun login(userId: String, userSig: String?, callback: ChatSendCallback?) {
        V2TIMManager.getInstance().login(userId, userSig, object : V2TIMCallback {
            override fun onSuccess() {
                callback?.onSuccess(null)
            }

            override fun onError(code: Int, desc: String?) {
                callback?.onError(code, desc)
            }
        })
    }

    /** Logs the IM user out. */
    @JvmStatic
    fun logout(callback: ChatSendCallback?) {
        V2TIMManager.getInstance().logout(object : V2TIMCallback {
            override fun onSuccess() {
                callback?.onSuccess(null)
            }

            override fun onError(code: Int, desc: String?) {
                callback?.onError(code, desc)
            }
        })
    }

    /**
     * Called once a new user's first login is through: the account keeps no per-user state of its
     * own beside the IM service's login, so there is nothing to drop.
     */
    @JvmStatic
    fun clear() {
    }

    /** True while a user is logged in to IM. */
    @JvmStatic
    fun isLogin(): Boolean = V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED
}
