/*
 * Fills one public-screen row for a plain chat message, using the same layout, bubble background,
 * avatar frame and long-press handling as the mention variant. The styled text comes from
 * MessageSpanHelper.buildSpannable. convert then searches the result for the nickname to color it
 * and make it clickable. Tapping the avatar reaches notifyClick only when a user is logged in.
 */
package app.live.message

import android.graphics.Color
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import livemessage.MessageSpanHelper
import nk.UserSession
import androidx.core.content.ContextCompat
import we.DensityUtils
import image.ImageLoader
import ui.LinkMovementHelper

class ChatMessageProvider : MessageSpanHelper<ChatMessage>() {
    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item_message
    }

    override fun convert(holder: BaseViewHolder, data: ChatMessage) {
        val rootView = holder.getView<View>(R.id.rootView)
        val bubbleImg: String? = data.bubbleInfo?.bubbleImg
        // Holders are recycled, so the gray background is reset before an optional bubble image
        // replaces it.
        rootView.setBackgroundResource(R.drawable.live_shape_comment_item_gray)
        if (!bubbleImg.isNullOrEmpty()) {
            ImageLoader.loadBackground(context, rootView, bubbleImg, 0)
        }

        rootView.setOnLongClickListener(
            UserLongClickListener2(
                data.sendUserId,
                data.nickname
            )
        )

        //头像
        val userImg = holder.getView<ImageView>(R.id.userImg)
        userImg.visibility = View.VISIBLE
        ImageLoader.loadAvatar(
            context,
            userImg,
            ImageLoader.formatUrl(data.headimgUrl),
            R.drawable.img_header_default_373443
        )
        userImg.setOnClickListener { view -> onAvatarClick(data, view) }

        //头像框
        userImg.setPaddingRelative(0, 0, 0, 0)
        val userBgImg = holder.getView<ImageView>(R.id.userBgImg)
        val headimgInfo = data.headimgInfo
        // The frame is shown only while expiredTime (in milliseconds) is still ahead of now and
        // imgUrl is non-empty, with a 1.5dp inset on the avatar. Otherwise the frame is hidden and
        // the padding cleared, so recycled rows drop any old frame.
        if (headimgInfo != null && headimgInfo.expiredTime >= System.currentTimeMillis()) {
            if (headimgInfo.imgUrl.isNotEmpty()) {
                val padding = DensityUtils.dp2px(1.5f)
                userImg.setPaddingRelative(padding, padding, padding, padding)
                userBgImg.visibility = View.VISIBLE
                ImageLoader.loadImage(
                    context,
                    userBgImg,
                    headimgInfo.imgUrl,
                    0
                )
            } else {
                userBgImg.visibility = View.GONE
                userImg.setPaddingRelative(0, 0, 0, 0)
            }
        } else {
            userBgImg.visibility = View.GONE
            userImg.setPaddingRelative(0, 0, 0, 0)
        }

        val textView = holder.getView<TextView>(R.id.commentTv)
        textView.setTextColor(Color.parseColor("#ffffff"))
        textView.setOnLongClickListener(
            UserLongClickListener2(
                data.sendUserId,
                data.nickname
            )
        )

        // The nickname is passed with a trailing full-width colon, which is why the color span
        // below reaches one character past the name.
        val ssb: SpannableString = buildSpannable(
            "${data.nickname}：",
            data.mess,
            data.wealthLevel,
            data.charmLevel,
            true,
            true,
            data.userMedal,
            platformLevel = data.platformLevel
        )

        // The nickname's position is found by search rather than by counting badge placeholders,
        // so its first occurrence in the built text is the one styled.
        val nextPos = ssb.indexOf(data.nickname)
        val color = ContextCompat.getColor(
            context,
            if (data.isRedName) R.color.color_feature_3 else R.color.common_screen_main_color
        )
        applyColorSpan(
            ssb,
            color,
            nextPos,
            nextPos + data.nickname.length + 1
        )

        // The clickable range is only the nickname itself, excluding the colon.
        applySpan(
            ssb, UserClickSpan(
                data.sendUserId,
                data.roomManager
            ), nextPos, nextPos + data.nickname.length
        )

        textView.text = ssb
        textView.movementMethod = LinkMovementHelper.getInstance()
    }

    /**
     * Taps from a user who is not logged in are ignored.
     */
    private fun onAvatarClick(chatMessage: ChatMessage, view: View) {
        if (!UserSession.isLogin()) {
            return
        }

        notifyClick(chatMessage.sendUserId, chatMessage.roomManager)
    }
}
