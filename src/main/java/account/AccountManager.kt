package account

import callback.ChatSendCallback
import callback.PermissionCallback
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

    /** The user leaves the IM group of room [roomId]. */
    @JvmStatic
    fun removeRoomId(roomId: String, callback: ChatSendCallback?) {
        if (!isLogin()) return
        V2TIMManager.getInstance().quitGroup(roomId, object : V2TIMCallback {
            override fun onSuccess() {
                callback?.onSuccess(null)
            }

            override fun onError(code: Int, desc: String?) {
                callback?.onError(code, desc)
            }
        })
    }

    /**
     * The IM side of entering room [roomId]: the user joins its group. A user not logged in to IM
     * (a visitor) goes on without the room's messages.
     */
    @JvmStatic
    fun verifyEntry(roomId: String, callback: PermissionCallback) {
        if (!isLogin()) {
            callback.onResult(true)
            return
        }
        V2TIMManager.getInstance().joinGroup(roomId, "", object : V2TIMCallback {
            override fun onSuccess() {
                callback.onResult(true)
            }

            override fun onError(code: Int, desc: String?) {
                callback.onError(code, desc)
                callback.onResult(false)
            }
        })
    }

    /** Whether the user may speak in room [roomId]: the mic permission, asked for when missing. */
    @JvmStatic
    fun checkPermission(roomId: String, callback: PermissionCallback) {
        val context = stack.ActivityStack.getInstance().currentActivity() ?: com.live.voice_room.app.App.context
        com.live.voice_room.bussness.live.PermissionHelper.request(context, callback, android.Manifest.permission.RECORD_AUDIO)
    }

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

    /** Joins the IM group [groupId] (a room's); [callback] hears success or the error. */
    @JvmStatic
    fun joinGroup(groupId: String, callback: PermissionCallback) {
        V2TIMManager.getInstance().joinGroup(groupId, "", object : V2TIMCallback {
            override fun onSuccess() {
                callback.onSuccess(null)
            }

            override fun onError(code: Int, desc: String?) {
                callback.onError(code, desc)
            }
        })
    }
}
