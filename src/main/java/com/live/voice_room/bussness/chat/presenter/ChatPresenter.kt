/*
 * Decides whether the user may send messages in a one-to-one chat and exposes the answer as a
 * SendMessageState. checkChatEnable first asks the IM friendship manager whether the peer is a
 * friend. Only for a friend does it consult a five-minute database cache of the server check,
 * falling back to the API through ChatEnableObserver, and applyServerResult turns either answer
 * into the state. Incoming messages can also switch a disabled state to enabled, and a banned peer
 * triggers a dialog offering to delete the friend. enableState and isFriend are shared by the IM
 * callbacks, the Rx observer and the coroutine's Main block.
 */
package com.live.voice_room.bussness.chat.presenter

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.TypeReference
import com.fengyou.books.R
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.chat.data.bean.CheckChatEnableResult
import com.live.voice_room.bussness.chat.presenter.control.IChatControl.IChatPresenter
import com.live.voice_room.bussness.chat.view.fragment.ChatFriendPageFragment.DeleteFriendEvent
import com.live.voice_room.bussness.db.AppDatabase
import com.tencent.imsdk.v2.V2TIMFriendCheckResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.hray.library.util.http.HttpObserver
import util.Logger
import we.ResourceHelper
import we.ToastUtils
import cache.CacheManager
import nk.UserSession
import stack.ActivityStack
import api.ApiHolder
import im.ImUserIdMapper
import message.MessageBuilder
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import com.alibaba.fastjson.JSON

class ChatPresenter : IChatPresenter() {

    /**
     * Set to the disabled default in onCreate and afterwards replaced as a whole by each check; it
     * is null only before onCreate runs.
     */
    private var enableState: SendMessageState? = null
    /**
     * Becomes true only when the IM friendship check returns resultType 3, and it gates the
     * upgrade in onNewMessages.
     */
    private var isFriend: Boolean = false
    /**
     * Cache lifetime in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
     */
    private val cacheTimeout = 5 * 60 * 1000
    /**
     * Peer user id parsed from the "chatId" extra; it is 0 when the extra is missing or not
     * numeric.
     */
    private var friendId: Long = 0

    override fun onCreate(intent: Intent?, extra: Bundle?) {
        // A missing extra becomes "0" and so friendId 0. A non-numeric value throws
        // NumberFormatException, which the catch handles by resetting friendId to 0 and skipping
        // the check, so the disabled default state remains.
        try {
            enableState = SendMessageState(false, MyApp.mContext.getString(R.string.chat_enable_false))
            friendId = (extra?.getString("chatId") ?: "0").toLong()
            checkChatEnable(friendId)
        } catch (e: Exception) {
            friendId = 0
            e.printStackTrace()
        }

    }

    override fun addFriendIM(conversationId: String?) {
        if (conversationId != null) {
            // Reacts only when the conversation belongs to the current peer, compared in its IM id
            // form. The re-check runs without a listener, so the view is not notified.
            if (conversationId == ImUserIdMapper.toImId(friendId.toString())) {
                checkFriendship {
                    if (it) {
                        checkApiChatEnable()
                    }
                }
            }
        }

    }

    override fun onNewMessages(msgs: List<V2TIMMessage?>?) {
        // Only a disabled state for a confirmed friend can be upgraded here. The first enabling
        // message returns from the loop, and no message here ever disables sending.
        if (enableState?.state != true && isFriend && !msgs.isNullOrEmpty()) {
            val infos = MessageBuilder.TIMMessages2MessageInfos(msgs, false)
            for (info in infos) {
                // These two message types enable sending outright.
                if (info.msgType == 32 || info.msgType == 48) {
                    enableState =
                        SendMessageState(true, "")
                    return
                }
                // Type 0 enables sending unless its extra contains the friend-greeting string; a
                // greeting alone leaves the state unchanged and the loop moves on to the next
                // message.
                if (info.msgType == 0) {
                    if (info.extra.toString()
                            .contains(ResourceHelper.getString(R.string.friend_greet))
                    ) {
                        continue
                    }
                    enableState = SendMessageState(true, "")
                    return
                }
                // For type 128 the custom element bytes are decoded as UTF-8 JSON into
                // CheckResult, and c_type 1002 enables sending. A parse failure is only logged,
                // and the loop continues.
                if (info.msgType == 128) {
                    try {

                        val v2TIMMessage = info.timMessage
                        val customElem = v2TIMMessage.customElem
                        val result = JSON.parseObject(
                            String(
                                customElem.data,
                                Charsets.UTF_8
                            ), object : TypeReference<CheckResult>() {}
                        )
                        if (result.c_type == 1002) {
                            enableState =
                                SendMessageState(true, "")
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

        }

    }


    override fun getEnableState(): SendMessageState? {
        return enableState
    }

    /**
     * 检查接口是否可以聊天
     */
    private fun checkApiChatEnable(checkResultListener: (() -> Unit)? = null) {
        // The cache lookup is a database read, so it runs on IO. Both branches switch to Main
        // before touching presenter state or subscribing to the API.
        CoroutineScope(Dispatchers.IO).launch {

            val cacheData =
                AppDatabase.getInstance().acheChatEnableResultDao()
                    .findByCheckUid(UserSession.getUserId(), friendId)

            // A cached row is used only if its result is non-empty and its createTime lies within
            // 300000 ms of now in either direction. For example, a row written 200000 ms ago is
            // reused, while one written 400000 ms ago goes to the API.
            if (cacheData != null && !cacheData.result.isNullOrEmpty() && abs(cacheData.createTime - System.currentTimeMillis()) <= cacheTimeout) {
                try {
                    Logger.log("checkIsFriend: 五分钟缓存时间内result=" + cacheData.result)
                    val it = JSON.parseObject(
                        cacheData.result,
                        CheckChatEnableResult::class.java
                    )
                    withContext(Dispatchers.Main) {
                        applyServerResult(it)
                        checkResultListener?.invoke()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    // Releases CacheManager on the cache path whether parsing succeeds or throws;
                    // on the API path ChatEnableObserver releases it instead.
                    CacheManager.getInstance().release()
                }
            } else {
                withContext(Dispatchers.Main) {
                    ApiHolder.instance.checkChatEnable(friendId)
                        .`as`(RxLifecycleUtils.bindLifecycle())
                        .subscribe(ChatEnableObserver(this@ChatPresenter, checkResultListener))
                }
            }
        }
    }

    /**
     * 根据接口结果更新消息发送状态，对方被封禁时提示删除好友
     */
    internal fun applyServerResult(result: CheckChatEnableResult) {
        // A ban overrides verification: sending is disabled and the delete-friend dialog is shown.
        // Otherwise verification == 1 alone decides whether sending is enabled.
        if (result.ban == 1) {
            enableState = SendMessageState(
                false, MyApp.mContext
                    .getString(R.string.chat_enable_false)
            )
            showBannedDialog()
        } else {
            enableState = if (result.verification == 1) {
                SendMessageState(true, "")
            } else {
                SendMessageState(
                    false, MyApp.mContext
                        .getString(R.string.chat_enable_false)
                )
            }
        }
    }

    /**
     * 检查是否可以聊天：先校验好友关系，是好友时再通过接口检查
     */
    fun checkChatEnable(chatId: Long) {
        // Paired with the release() on every terminal path: the non-friend and error branches of
        // checkFriendship, the cache branch of checkApiChatEnable, and ChatEnableObserver.
        CacheManager.getInstance().prepare()

        // Friends get the API check followed by onChatEnableChecked. Non-friends already carry the
        // add-friend state set by checkFriendship when onChatDisabled runs.
        checkFriendship {
            if (it) {
                checkApiChatEnable {
                    mView?.onChatEnableChecked()
                }
            } else {
                mView?.onChatDisabled()

            }
        }

    }

    private fun checkFriendship(callback: ((Boolean) -> Unit)?) {
        // Checks the single mapped IM id with check type 2, and only the first result in the
        // returned list is read.
        V2TIMManager.getFriendshipManager()
            .checkFriend(
                listOf(
                    ImUserIdMapper.toImId(friendId.toString())
                ), 2,
                object : V2TIMValueCallback<List<V2TIMFriendCheckResult>?> {
                    override fun onSuccess(p0: List<V2TIMFriendCheckResult>?) {
                        val result = p0?.firstOrNull()
                        if (result != null) {
                            Logger.log("checkIsFriend: resultType=" + result.resultType)
                            // resultType 3 counts as friends. CacheManager is not released here,
                            // because the API check that follows releases it.
                            if (result.resultType == 3) {
                                isFriend = true
                                callback?.invoke(true)
                                return
                            }
                        }
                        // Any other result type, an empty or null list, or an error all lead to
                        // the same disabled state with the add-friend reason, followed by
                        // callback(false).
                        CacheManager.getInstance().release()

                        setEnableState(
                            SendMessageState(
                                false,
                                MyApp.mContext.getString(R.string.chat_enable_add_friend)
                            )
                        )
                        callback?.invoke(false)
                    }

                    override fun onError(p0: Int, p1: String?) {
                        Logger.log("checkIsFriend failure: p0=" + p0 + ", p1=" + p1)
                        CacheManager.getInstance().release()

                        setEnableState(
                            SendMessageState(
                                false,
                                MyApp.mContext.getString(R.string.chat_enable_add_friend)
                            )
                        )
                        callback?.invoke(false)
                    }
                })

    }

    /**
     * 删除好友
     */
    private fun deleteFriend(id: Long) {
        ApiHolder.instance.deleteFriend(id)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Any?>(HttpObserver.ApiObserverOptions()) {
                override fun onError(e: HttpErrorException?) {
                    // Error code 4 is still handled as a deletion, so the success toast and
                    // DeleteFriendEvent are posted. The view is refreshed after every error.
                    if (e?.code == 4) {
                        ToastUtils.show(R.string.delete_success)
                        EventBus.getDefault()
                            .post(DeleteFriendEvent(id))
                    }
                    mView?.refresh()
                }

                override fun onSuccess(t: Any?) {
                    // The local cleanup runs on IO and is not awaited, so the toast, the event and
                    // the refresh happen at once.
                    CoroutineScope(Dispatchers.IO).launch {

                        deleteFriendSuccess(id)
                    }
                    ToastUtils.show(R.string.delete_friend_success)
                    EventBus.getDefault()
                        .post(DeleteFriendEvent(id))
                    mView?.refresh()
                }
            })
    }

    /**
     * 设置消息发送状态
     */
    internal fun setEnableState(state: SendMessageState?) {
        enableState = state
    }

    /**
     * The button order fixes the click indexes: 0 is cancel, which only refreshes, and 1 is
     * delete. The dialog is not cancelable, so the user must press one of them. The current
     * activity must be an AppCompatActivity for the cast.
     */
    private fun showBannedDialog() {
        TipsDialog.Builder()
            .setContentGravity(Gravity.CENTER)
            .setTitle(
                ResourceHelper.getString(R.string.str_other_user_banned)
            )
            .setContent(
                ResourceHelper.getString(R.string.delete_this_friend)
            )
            .setCancelable(false)
            .addButton(
                ResourceHelper.getString(R.string.cancel)
            )
            .addButton(
                ResourceHelper.getString(R.string.delete)
            )
            .show(
                (ActivityStack.getInstance().currentActivity() as AppCompatActivity)
            )
            .setOnBtnClickListener { index ->
                when (index) {
                    0 -> mView?.refresh()
                    1 -> deleteFriend(friendId)
                }
            }
    }

    /**
     * When state is true, sending is allowed and reason is empty; when it is false, reason holds
     * the localized explanation string.
     */
    data class SendMessageState(var state: Boolean, var reason: String)

    /** The friend this chat is with. */
    internal val chatFriendId: Long
        get() = friendId
}
