/*
 * Keeps two pinned chat-list entries, the friend-request helper and the official notice
 * conversation, as ConversationBean objects stored as JSON in PreferenceStore, and pushes each
 * change to registered listeners. The update methods follow one path: read the stored JSON or
 * start from a blank bean, overwrite the display fields and last message, write the JSON back,
 * then call onConversationChanged on each listener in registration order. The helper entry is
 * stored under a key that ends in the current user id, while the official entry uses the fixed key
 * "officialMessage". The helper red-dot flag is a separate boolean, and setHelperDotFlag compares
 * against the stored helper before it is overwritten, so it must run before the save.
 * fetchFriendSuggestion feeds server data into the helper path.
 */
package app.chat.conversation

import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import com.live.voice_room.bussness.chat.data.bean.notice.AddFriendNotice
import com.live.voice_room.bussness.chat.data.bean.notice.OfficialNotice
import nk.UserSession
import api.ApiHolder
import utils.PreferenceStore
import we.ResourceHelper
import com.hray.library.util.http.HttpObserver
import com.alibaba.fastjson.JSON

/**
 * Shared through getInstance. Its own state is just the listener list, and everything else lives
 * in PreferenceStore, so a second instance would see the same stored data but not the same
 * listeners.
 */
class ConversationManager {

    /**
     * Holds the instance that getInstance returns. It is created when this object is first
     * accessed.
     */
    object SingletonHolder {
        val manager: ConversationManager = ConversationManager()
    }

    /**
     * Listeners told about each stored change, in insertion order. addListener keeps the list free
     * of duplicates.
     */
    var listeners = mutableListOf<ConversationListener>()



    /**
     * Returns the stored helper conversation, or a placeholder when nothing is stored or the JSON
     * fails to parse. The placeholder is never written back, so each call builds a new one.
     */
    fun getHelperConversation(): ConversationBean {
        val jsonStr = PreferenceStore.getInstance().getString(helperMessageKey())
        if (!jsonStr.isNullOrEmpty()) {
            try {
                return JSON.parseObject<ConversationBean>(
                    jsonStr,
                    ConversationBean::class.java
                )
            } catch (e: Exception) {
                // 解析失败时返回默认的助手会话
            }
        }
        // Placeholder: localized helper name, no avatar, zero date and unread count, and a type -1
        // last message holding the empty-message text.
        val conversationBean = ConversationBean()
        conversationBean.nickname = ResourceHelper.getString(R.string.you_helper)
        conversationBean.headimgUrl = ""
        conversationBean.setHelperItem()
        conversationBean.lastDate = 0L
        conversationBean.mUnreadTotal = 0
        val lastMessage = ConversationBean.LastMessage()
        lastMessage.type = -1
        lastMessage.msgInfo = ResourceHelper.getString(R.string.message_empty)
        conversationBean.lastMessage = lastMessage

        return conversationBean
    }

    /**
     * Reads the red-dot flag that setHelperDotFlag writes, and returns false until it is first
     * set. Its key has no user id, unlike the helper entry.
     */
    fun hasHelperDot(): Boolean {
        return PreferenceStore.getInstance()
            .getBoolean("helperMessageDot", false)
    }

    /**
     * For example, user id 42 gives "helperMessage42", so each account reads its own helper entry.
     */
    fun helperMessageKey(): String {
        return "helperMessage" + UserSession.getUserId()
    }


    /**
     * Same shape as getHelperConversation, but for the official entry under the fixed key
     * "officialMessage". The placeholder uses the official name and setVShowItem.
     */
    fun getOfficialConversation(): ConversationBean {
        val jsonStr =
            PreferenceStore.getInstance().getString("officialMessage")
        val conversationBean: ConversationBean
        if (jsonStr.isNullOrEmpty()) {
            conversationBean = ConversationBean()
            conversationBean.nickname = ResourceHelper.getString(R.string.v_show_office)
            conversationBean.headimgUrl = ""
            conversationBean.setVShowItem()
            conversationBean.lastDate = 0L
            conversationBean.mUnreadTotal = 0
            val lastMessage = ConversationBean.LastMessage()
            lastMessage.type = -1
            lastMessage.msgInfo = ResourceHelper.getString(R.string.message_empty)
            conversationBean.lastMessage = lastMessage
        } else {
            conversationBean = JSON.parseObject(
                jsonStr,
                ConversationBean::class.java
            )
        }
        return conversationBean
    }

    fun officialMessageKey(): String {
        return "officialMessage" + UserSession.getUserId()
    }

    /**
     * A listener that is already present is ignored, so registering twice does not double the
     * notifications.
     */
    fun addListener(listener: ConversationListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Removing a listener that is not present does nothing.
     */
    fun removeListener(listener: ConversationListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }


    interface ConversationListener {
        fun onConversationChanged(conversationBean: ConversationBean)
    }

    /**
     * Replaces the stored helper entry with the given bean as it is, with no merging, then passes
     * that same object to every listener.
     */
    fun updateHelperConversation(conversationBean: ConversationBean) {
        PreferenceStore.getInstance().putString(
            helperMessageKey(),
            JSON.toJSONString(conversationBean)
        )
        for (listener in listeners) {
            listener.onConversationChanged(conversationBean)
        }
    }

    /**
     * Applies the newest pending friend request to the helper entry. totalCount becomes the unread
     * count directly instead of being added to it.
     */
    fun onFriendRequest(operateUser: SearchUserBean.UserBean?, totalCount: Int) {
        // A null user means there are no pending requests. The stored helper is blanked to "", so
        // getHelperConversation falls back to its placeholder, and each listener gets its own
        // freshly built placeholder.
        if (operateUser == null) {
            PreferenceStore.getInstance().putString(helperMessageKey(), "")
            for (listener in listeners) {
                listener.onConversationChanged(getHelperConversation())
            }
            return
        }
        // Starts from the stored bean so that fields this method does not set survive the update.
        val jsonStr =
            PreferenceStore.getInstance().getString(helperMessageKey())
        val conversationBean: ConversationBean
        if (jsonStr.isNullOrEmpty()) {
            conversationBean = ConversationBean()
        } else {
            conversationBean = JSON.parseObject(
                jsonStr,
                ConversationBean::class.java
            )
        }
        conversationBean.nickname= ResourceHelper.getString(R.string.you_helper)
        // The avatar field holds the drawable resource id as a decimal string, not a URL.
        conversationBean.headimgUrl = R.mipmap.helper_ic.toString()
        conversationBean.setHelperItem()
        // The date and the unread count both come from the server data. For example, totalCount 3
        // shows 3 even if the stored count was 5.
        conversationBean.lastDate = operateUser.applyTime
        conversationBean.mUnreadTotal = totalCount
        val lastMessage = ConversationBean.LastMessage()
        lastMessage.type = -1
        lastMessage.msgInfo = operateUser.nickname + ResourceHelper.getString(R.string.add_you_friend)
        conversationBean.lastMessage = lastMessage
        // extraInfo keeps the requester's avatar and nickname as AddFriendNotice JSON.
        // setHelperDotFlag compares this string to decide whether the notice is new.
        val addFriendNotice = AddFriendNotice()
        addFriendNotice.headimgUrl = operateUser.headimgUrl
        addFriendNotice.nickname = operateUser.nickname
        val value1 = JSON.toJSONString(addFriendNotice)
        conversationBean.extraInfo = value1
        // Must run before the save below, because it compares against the previously stored
        // extraInfo. A repeat from the same requester therefore leaves the dot flag unchanged
        // instead of turning it on.
        setHelperDotFlag(true, conversationBean)
        PreferenceStore.getInstance().putString(helperMessageKey(),
            JSON.toJSONString(conversationBean)
        )
        for (listener in listeners) {
            listener.onConversationChanged(conversationBean)
        }
    }

    /**
     * Push version of onFriendRequest: it sets the same fields, but the unread count grows by one
     * per notice, the date is operateTime, and the whole notice becomes extraInfo.
     */
    fun onAddFriendNotice(addFriendNotice: AddFriendNotice) {
        val jsonStr =
            PreferenceStore.getInstance().getString(helperMessageKey())
        val conversationBean: ConversationBean
        if (jsonStr.isNullOrEmpty()) {
            conversationBean = ConversationBean()
        } else {
            conversationBean = JSON.parseObject(
                jsonStr,
                ConversationBean::class.java
            )
        }
        conversationBean.nickname = ResourceHelper.getString(R.string.you_helper)
        conversationBean.headimgUrl = R.mipmap.helper_ic.toString()
        conversationBean.setHelperItem()
        conversationBean.lastDate = addFriendNotice.operateTime
        // For example, a stored count of 2 becomes 3.
        conversationBean.mUnreadTotal = conversationBean.mUnreadTotal + 1
        val lastMessage = ConversationBean.LastMessage()
        lastMessage.type = -1
        lastMessage.msgInfo = addFriendNotice.nickname + ResourceHelper.getString(R.string.add_you_friend)
        conversationBean.lastMessage = lastMessage
        conversationBean.extraInfo = JSON.toJSONString(addFriendNotice)
        // As in onFriendRequest, this is called before saving so that the comparison sees the old
        // extraInfo.
        setHelperDotFlag(true, conversationBean)
        PreferenceStore.getInstance().putString(
            helperMessageKey(),
            JSON.toJSONString(conversationBean)
        )
        for (listener in listeners) {
            listener.onConversationChanged(conversationBean)
        }
    }

    /**
     * Writes the red-dot flag. Clearing (show false) always writes. Setting is skipped when the
     * stored helper's extraInfo equals the given bean's, for example when the same notice arrives
     * twice. When no helper is stored, the flag is written.
     */
    fun setHelperDotFlag(show: Boolean, conversationBean: ConversationBean?) {
        if (show) {
            // 与已保存的通知内容相同时不再显示红点
            val jsonStr =
                PreferenceStore.getInstance()
                    .getString(helperMessageKey())
            if (jsonStr.isNotEmpty()) {
                val newConversationBean = JSON.parseObject(
                    jsonStr,
                    ConversationBean::class.java
                )
                // A null bean counts as a null extraInfo, so it matches only a stored helper whose
                // extraInfo is also null.
                if (newConversationBean.getExtraInfo() == conversationBean?.getExtraInfo()) {
                    return
                }
            }
        }
        PreferenceStore.getInstance().putBoolean("helperMessageDot", show)
    }

    /**
     * Records a plain-text official message: date and text come from the arguments, the unread
     * count goes up by one, and the link is cleared so that a link from an earlier notice does not
     * stay attached.
     */
    fun updateOfficialMessage(operateTime: Long, msgInfo: String) {
        val jsonStr =
            PreferenceStore.getInstance().getString("officialMessage")
        val conversationBean: ConversationBean
        if (jsonStr.isNullOrEmpty()) {
            conversationBean = ConversationBean()
        } else {
            conversationBean = JSON.parseObject(
                jsonStr,
                ConversationBean::class.java
            )
        }
        conversationBean.nickname = ResourceHelper.getString(R.string.v_show_office)
        conversationBean.headimgUrl = ""
        conversationBean.setVShowItem()
        conversationBean.lastDate = operateTime
        conversationBean.mUnreadTotal = conversationBean.mUnreadTotal + 1
        conversationBean.extraLinker = ""
        val lastMessage = ConversationBean.LastMessage()
        lastMessage.type = -1
        lastMessage.msgInfo = msgInfo
        conversationBean.lastMessage = lastMessage
        PreferenceStore.getInstance().putString(
            "officialMessage",
            JSON.toJSONString(conversationBean)
        )
        for (listener in listeners) {
            listener.onConversationChanged(conversationBean)
        }
    }

    /**
     * Overwrites the stored official entry as a whole and notifies listeners; any merging is up to
     * the caller.
     */
    fun updateOfficialConversation(conversationBean: ConversationBean) {
        PreferenceStore.getInstance().putString(
            "officialMessage",
            JSON.toJSONString(conversationBean)
        )
        for (listener in listeners) {
            listener.onConversationChanged(conversationBean)
        }
    }

    /**
     * Like updateOfficialMessage, but the date comes from msgTime, the text from mess, and the
     * link from the notice's nested linkUrl.
     */
    fun onOfficialNotice(officialNotice: OfficialNotice) {
        val jsonStr =
            PreferenceStore.getInstance().getString("officialMessage")
        val conversationBean: ConversationBean
        if (jsonStr.isNullOrEmpty()) {
            conversationBean = ConversationBean()
        } else {
            conversationBean = JSON.parseObject(
                jsonStr,
                ConversationBean::class.java
            )
        }
        conversationBean.nickname = ResourceHelper.getString(R.string.v_show_office)
        conversationBean.headimgUrl = ""
        conversationBean.setVShowItem()
        conversationBean.lastDate = officialNotice.msgTime
        conversationBean.mUnreadTotal = conversationBean.mUnreadTotal + 1
        conversationBean.extraLinker = officialNotice.officialNotive!!.linkUrl
        val lastMessage = ConversationBean.LastMessage()
        lastMessage.type = -1
        lastMessage.msgInfo = officialNotice.mess
        conversationBean.lastMessage = lastMessage
        PreferenceStore.getInstance().putString("officialMessage",
            JSON.toJSONString(conversationBean)
        )
        for (listener in listeners) {
            listener.onConversationChanged(conversationBean)
        }
    }

    /**
     * Requests page 1 of friend applications (second argument 1) and sends the result through
     * onFriendRequest. It does nothing when the user is not logged in, and the subscription is
     * bound to a lifecycle through RxLifecycleUtils.
     */
    fun fetchFriendSuggestion(listener: FriendSuggestions.FriendSuggestionCallback) {
        if (!UserSession.isLogin()) return
        val pageNum = 1
        ApiHolder.getInstance()
            .getFriendApplyList(pageNum, 1)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<SearchUserBean>() {
                override fun onError(e: HttpErrorException) {
                    // Error code 2 is handled as "no requests": the helper is reset and 0 is
                    // reported. Any other error is ignored, and the callback is not called.
                    if (e.code == 2) {
                        onFriendRequest(null, 0)
                        listener.onSuggestion(0)
                    }
                }

                // onNext below takes the data.
                override fun onSuccess(t: SearchUserBean) {}

                override fun onNext(t: SearchUserBean) {
                    // Only the first result is used, as the helper's latest requester.
                    val operateUser = t.result!![0]
                    onFriendRequest(operateUser, t.totalCount)
                    // The callback gets at most 1: totalCount 5 gives 1, 1 gives 1, and 0 gives 0.
                    listener.onSuggestion(if (t.totalCount > 1) 1 else t.totalCount)
                }
            })
    }

    /** The helper conversation ([getHelperConversation]). */
    @get:JvmName("helperConversationBean")
    val helperConversation: ConversationBean
        get() = getHelperConversation()

    /** The official conversation ([getOfficialConversation]). */
    @get:JvmName("officialConversationBean")
    val officialConversation: ConversationBean
        get() = getOfficialConversation()

    /**
     * Called when the room's chat sheet closes. The manager holds nothing for it but the
     * listeners, which each presenter removes itself, so the stored conversations stay.
     */
    fun release() {
    }

    companion object {
        /**
         * Returns the single shared instance held by SingletonHolder.
         */
        fun getInstance(): ConversationManager {
            return SingletonHolder.manager
        }
    }
}
