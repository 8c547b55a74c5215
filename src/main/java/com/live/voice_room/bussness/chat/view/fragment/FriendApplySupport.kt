package com.live.voice_room.bussness.chat.view.fragment

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import callback.ChatSendCallback
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import util.Logger

/** The name in a friend request: a tap opens the requester's profile. */
class NameClickListener(
    private val fragment: FriendApplyListFragment,
    private val userBean: SearchUserBean.UserBean,
) : ClickableSpan() {

    override fun onClick(widget: View) {
        UserMainActivity.start(fragment.getHostContext(), userBean.userId)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}

/** The greeting sent to a new friend: its outcome is only logged. */
class SendGreetingCallback : ChatSendCallback {
    override fun onSuccess(data: Any?) {
        Logger.log("FriendApply", "greeting sent")
    }

    override fun onError(code: Int, message: String?) {
        Logger.log("FriendApply", "greeting failed: $code $message")
    }
}
