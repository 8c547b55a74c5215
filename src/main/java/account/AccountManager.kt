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

    @JvmStatic
    val instance: AccountManager
        get() = this

    /** Marks the messages of the conversation with [userId] read. */
    fun clearUnread(userId: String, callback: ChatSendCallback?) {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userId, object : V2TIMCallback {
            override fun onSuccess() {
                callback?.onSuccess(null)
            }

            override fun onError(code: Int, desc: String?) {
                callback?.onError(code, desc)
            }
        })
    }

    /** Deletes the conversation with [userId] and its messages. */
    fun clearConversation(userId: String, callback: ChatSendCallback?) {
        V2TIMManager.getConversationManager().deleteConversation("c2c_$userId", object : V2TIMCallback {
            override fun onSuccess() {
                callback?.onSuccess(null)
            }

            override fun onError(code: Int, desc: String?) {
                callback?.onError(code, desc)
            }
        })
    }

    /** Loads the IM profile of [userId]; [callback] gets it. */
    fun loadProfile(userId: String, callback: ChatSendCallback?) {
        V2TIMManager.getInstance().getUsersInfo(listOf(userId), object : com.tencent.imsdk.v2.V2TIMValueCallback<List<com.tencent.imsdk.v2.V2TIMUserFullInfo>> {
            override fun onSuccess(t: List<com.tencent.imsdk.v2.V2TIMUserFullInfo>?) {
                callback?.onSuccess(t?.firstOrNull())
            }

            override fun onError(code: Int, desc: String?) {
                callback?.onError(code, desc)
            }
        })
    }
}
