/*
 * Binds the parts every chat row shares, and ChatMessageAdapter.convert calls it before any
 * type-specific work. It sets the time label and shows one avatar on the sender's side with a
 * profile click. It picks the bubble background from side and msgType, then reorders the content
 * view inside its parent so own messages sit at the end.
 */
package chat

import nk.UserSession
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import im.ImUserIdMapper
import image.ImageLoader
import app.time.TimeFormatter
import util.ClickGuard
import we.DensityUtils

object ChatMessageBinder {
    /**
     * 绑定消息的通用部分：时间、头像、气泡背景和左右排列。
     * @param context 上下文
     * @param holder BaseViewHolder
     * @param item MessageInfo
     */
    fun bindItem(context: Context, holder: BaseViewHolder, item: MessageInfo) {
        val timeTv = holder.getView<TextView>(R.id.timeTv)
        timeTv.visibility = if (item.isShowTime) View.VISIBLE else View.GONE
        // msgTime is in seconds and is scaled to milliseconds to match the current time it is
        // formatted against.
        timeTv.text = TimeFormatter.formatSmartTime(item.msgTime * 1000, System.currentTimeMillis())
        val leftImg = holder.getView<ImageView>(R.id.leftImg)
        val rightImg = holder.getView<ImageView>(R.id.rightImg)
        if (item.isSelf) {
            leftImg.visibility = View.GONE
            rightImg.visibility = View.VISIBLE
            ImageLoader.loadAvatar(context, rightImg, item.timMessage.faceUrl)
            // Both avatar handlers map the IM sender id to a numeric user id, return when it is
            // null or empty, and ignore fast repeat taps. They open a profile only when the id
            // differs from the session user; this side calls start without an id, while the other
            // side passes it.
            rightImg.setOnClickListener {
                val userId = ImUserIdMapper.toUserId(item.fromUser)
                if (userId.isNullOrEmpty()) return@setOnClickListener
                val userIdResult = userId.toLong()
                if (! ClickGuard.isFastClick()) {
                    if (! item.fromUser.isNullOrEmpty() && userIdResult != UserSession.getUserId()) {
                        UserMainActivity.start(context)
                    }
                }
            }
        } else {
            leftImg.visibility = View.VISIBLE
            rightImg.visibility = View.GONE
            ImageLoader.loadAvatar(context, leftImg, item.timMessage.faceUrl)
            leftImg.setOnClickListener {
                val userId = ImUserIdMapper.toUserId(item.fromUser)
                if (userId.isNullOrEmpty()) return@setOnClickListener
                val userIdResult = userId.toLong()
                if (! ClickGuard.isFastClick()) {
                    if (! item.fromUser.isNullOrEmpty() && userIdResult != UserSession.getUserId()) {
                        UserMainActivity.startWithId(context, userIdResult)
                    }
                }
            }
        }
        val v = holder.getView<ViewGroup>(R.id.msgContentView)
        // Types 0 and 48 get a side-specific bubble; all others get 0, which clears the background
        // a recycled row had so the adapter's type branch can set its own.
        if (item.isSelf && (item.msgType == 0 || item.msgType == 48)) {
            v.setBackgroundResource(R.drawable.chat_bubble_myself)
        } else if (! item.isSelf && (item.msgType == 0 || item.msgType == 48)) {
            v.setBackgroundResource(R.drawable.chat_other_bg)
        } else {
            v.setBackgroundResource(0)
        }
        val contentParent = holder.getView<LinearLayout>(R.id.msgContentParent)
        // Padding of 48dp on the far side keeps a gap opposite the sender. Removing v before
        // adding it back avoids adding a view that still has a parent, and places it last for own
        // messages and first for others.
        if (item.isSelf) {
            contentParent.setPaddingRelative(DensityUtils.dp2px(48f), 0, 0, 0)
            contentParent.removeView(v)
            contentParent.addView(v)
        } else {
            contentParent.setPaddingRelative(0, 0, DensityUtils.dp2px(48f), 0)
            contentParent.removeView(v)
            contentParent.addView(v, 0)
        }
        contentParent.visibility = View.VISIBLE
    }
}
