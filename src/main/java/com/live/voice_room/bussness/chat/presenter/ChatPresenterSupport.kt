package com.live.voice_room.bussness.chat.presenter

import com.alibaba.fastjson.JSON
import com.live.voice_room.bussness.chat.data.bean.CheckChatEnableResult
import com.live.voice_room.bussness.db.AppDatabase
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import im.ImUserIdMapper
import nk.UserSession

/** The c_type of a custom message, read before the message is handled by its kind. */
class CheckResult {
    var c_type: Int = 0
}

/** Keeps [result] as the chat-enable check of the session's user about the presenter's friend. */
internal fun saveCheckResult(presenter: ChatPresenter, result: CheckChatEnableResult) {
    AppDatabase.getInstance().acheChatEnableResultDao().insert(AppDatabase.ChatEnableResult().apply {
        uid = UserSession.getUserId()
        checkUid = presenter.chatFriendId
        this.result = JSON.toJSONString(result)
        createTime = System.currentTimeMillis()
    })
}

/**
 * The local part of deleting friend [id]: the stored check, the IM friendship and the
 * conversation go.
 */
internal fun deleteFriendSuccess(id: Long) {
    AppDatabase.getInstance().acheChatEnableResultDao().delete(UserSession.getUserId(), id)
    val imId = ImUserIdMapper.toImId(id.toString())
    V2TIMManager.getFriendshipManager().deleteFromFriendList(listOf(imId), null)
    V2TIMManager.getConversationManager().deleteConversation("c2c_$imId", object : V2TIMCallback {
        override fun onSuccess() {}

        override fun onError(code: Int, desc: String?) {}
    })
}
