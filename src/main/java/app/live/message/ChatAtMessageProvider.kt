/*
 * Fills one public-screen row for a chat message that mentions other users, with a bubble or gray
 * background, an avatar with an optional frame, and one styled line of text. The text is first
 * built as a plain StringBuffer while offsets are recorded: placeholder characters for level
 * badges, then nickname and colon, then each mention, then the message. It is then wrapped in a
 * SpannableString and spans are laid over those recorded offsets, so the append order and the
 * offsets must stay in step. Long presses on the root, the avatar and the text all get a listener
 * built from the sender's id and nickname.
 */
package app.live.message

import android.graphics.Color
import android.text.SpannableString
import android.text.style.ReplacementSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.data.bean.ChatAtMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import livemessage.MessageSpanHelper
import nk.UserSession
import androidx.core.content.ContextCompat
import we.DensityUtils
import image.ImageLoader
import ui.LinkMovementHelper
import ff.ViewClickUtil
import app.spans.SpanFactory

class ChatAtMessageProvider: MessageSpanHelper<ChatPublicAtMessage>() {
    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item_message
    }

    override fun convert(
        holder: BaseViewHolder,
        chatPrivateMessage: ChatPublicAtMessage
    ) {
        val rootView = holder.getView<View>(R.id.rootView)
        val bubbleImg: String? = chatPrivateMessage.bubbleInfo?.bubbleImg
        // Holders are recycled, so the gray background is set first and only replaced when a
        // non-empty bubble image is present.
        rootView.setBackgroundResource(R.drawable.live_shape_comment_item_gray)
        if (!bubbleImg.isNullOrEmpty()) {
            ImageLoader.loadBackground(context, rootView, bubbleImg, 0)
        }

        rootView.setOnLongClickListener(
            UserLongClickListener2(
                chatPrivateMessage.sendUserId,
                chatPrivateMessage.nickname
            )
        )

        //头像
        val userImg = holder.getView<ImageView>(R.id.userImg)
        userImg.visibility = View.VISIBLE
        userImg.setOnLongClickListener(
            UserLongClickListener2(
                chatPrivateMessage.sendUserId,
                chatPrivateMessage.nickname
            )
        )
        ImageLoader.loadAvatar(
            context,
            userImg,
            chatPrivateMessage.headimgUrl,
            R.drawable.img_header_default_373443
        )
        ViewClickUtil.setClickListener(userImg) { view -> onAvatarClick(chatPrivateMessage, view) }

        //头像框
        userImg.setPaddingRelative(0, 0, 0, 0)
        val userBgImg = holder.getView<ImageView>(R.id.userBgImg)
        val headimgInfo = chatPrivateMessage.headimgInfo
        // The frame shows only when headimgInfo exists, its expiredTime (compared with
        // System.currentTimeMillis, so in milliseconds) has not passed, and imgUrl is non-empty.
        // The avatar is then inset by 1.5dp so the frame shows around it. Every other case hides
        // the frame and clears the padding, so a recycled row keeps no earlier frame.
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
        textView.setOnLongClickListener(
            UserLongClickListener2(
                chatPrivateMessage.sendUserId,
                chatPrivateMessage.nickname
            )
        )
        textView.setTextColor(Color.parseColor("#ffffff"))

        val buffer = StringBuffer()

        val spanList: List<ReplacementSpan> = SpanFactory.createLevelSpans(
            context, chatPrivateMessage.userMedal,
            chatPrivateMessage.wealthLevel,
            chatPrivateMessage.charmLevel,
            true, true, false, chatPrivateMessage.platformLevel
        )
        // Puts one "*" at the front for each level span, and the loop near the end covers
        // placeholder i with span i. For example, three spans give "***", so the nickname starts
        // at offset 3.
        for (span in spanList) {
            buffer.insert( 0, "*")
        }
        val nanmeStart = buffer.length
        buffer.append("${chatPrivateMessage.nickname}：")

        var atStart = -1
        var atEnd = -1

        // A null atUserList throws NullPointerException here. An empty list adds no mentions.
        val atUserList: List<ChatAtMessage.ReceiverUser> = chatPrivateMessage.atUserList!!
        var atTxt:String;
        for (withUser in atUserList) {

            atTxt = withUser.atUserName

            // Records the range of "@" plus the name (length + 1), leaving out the trailing space,
            // when the mention is the current user. If several mentions match, the last one wins.
            // Example: buffer length 10 and name "Amy" give atStart 10 and atEnd 14.
            if (withUser.atUserID == UserSession.getUserId()) {
                atStart = buffer.length
                atEnd = atStart + atTxt.length + 1
            }

            buffer.append("@${atTxt} ")

        }
        buffer.append(chatPrivateMessage.mess)
        val ssb: SpannableString = SpannableString(buffer)
        for (i in spanList.indices) {
            val span = spanList[i]
            applySpan(ssb, span, i, i + 1)
        }

        val color = if (chatPrivateMessage.isRedName) ContextCompat.getColor(
            context,
            R.color.color_feature_3
        )
        else ContextCompat.getColor(context, R.color.common_screen_main_color)

        // The color covers the nickname and the colon after it, hence the length + 1.
        applyColorSpan(
            ssb, color,
            nanmeStart, nanmeStart + chatPrivateMessage.nickname.length + 1
        )

        // atStart stays -1 when no mention matches. A match always comes after the nickname and
        // colon, so it is never 0 and the > 0 test is enough.
        if(atStart > 0) {
            val atColor = ContextCompat.getColor(context, R.color.color_feature_3)
            applyColorSpan ( ssb,
                atColor,
                atStart, atEnd
            )
        }
        // The click span covers only the nickname, not the colon, so only the name opens the user
        // action.
        applySpan(
            ssb, UserClickSpan(
                chatPrivateMessage.sendUserId,
                chatPrivateMessage.roomManager
            ), nanmeStart, nanmeStart + chatPrivateMessage.nickname.length
        )

        textView.text = ssb
        // Without this movement method, the clickable spans in the text would not receive taps.
        textView.movementMethod = LinkMovementHelper.getInstance()
    }


    /**
     * Forwards the sender id and roomManager to notifyClick. There is no login check on this path.
     */
    private fun onAvatarClick(chatPrivateMessage: ChatPublicAtMessage, view: View) {

        notifyClick(chatPrivateMessage.sendUserId, chatPrivateMessage.roomManager)
    }
}
