/*
 * Renders a welcome chat row with a speech-bubble background, an avatar with an optional frame,
 * and long-press handlers on the row, avatar and text. The text is one placeholder per level
 * badge, the nickname plus a full-width colon, "@" with the current user's id and a space, then
 * the welcome message. Badges are set on the placeholders, the nickname and mention are coloured,
 * and the nickname gets a click span.
 */
package app.live.message

import android.graphics.Color
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.spans.SpanFactory
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.data.bean.WelcomeMsgVo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import nk.UserSession
import image.ImageLoader
import livemessage.MessageSpanHelper
import ui.LinkMovementHelper
import ff.setClickListener
import we.DensityUtils

class WelcomeMessageProvider : MessageSpanHelper<WelcomeMsgVo>() {

    override fun convert(helper: BaseViewHolder, item: WelcomeMsgVo) {
        val rootView = helper.getView<View>(R.id.rootView)
        // A null or empty bubble image falls back to the gray shape; otherwise the image is loaded
        // as the row background.
        if (item.liveUserInfo.bubbleInfo?.bubbleImg.isNullOrEmpty()){
            rootView.setBackgroundResource(R.drawable.live_shape_comment_item_gray)
        }else{
            ImageLoader.loadBackground(context, rootView, item.liveUserInfo.bubbleInfo?.bubbleImg, 0)
        }

        rootView.setOnLongClickListener(UserLongClickListener2(item.liveUserInfo.userId, item.liveUserInfo.nickname))

        val userImgView = helper.getView<ImageView>(R.id.userImg)
        userImgView.visibility = View.VISIBLE
        userImgView.setOnLongClickListener(UserLongClickListener2(item.liveUserInfo.userId, item.liveUserInfo.nickname))
        ImageLoader.loadImage(
            context,
            userImgView,
            item.liveUserInfo.headimgUrl,
            R.drawable.img_header_default_373443
        )

        // Holds the room's roomManager value, or 0 without room info, and is passed as the second
        // argument to notifyClick and UserClickSpan.
        val userId = LiveRoomManager.instance.roomInfo?.roomManager ?: 0
        userImgView.setClickListener { notifyClick(item.liveUserInfo.userId, userId.toString()) }
        userImgView.setPaddingRelative(0,0,0,0)
        val userBgImgView = helper.getView<ImageView>(R.id.userBgImg)
        item.liveUserInfo.headimgInfo?.apply {
            // The frame is hidden when it is empty or expiredTime, compared as epoch milliseconds,
            // has passed. Otherwise the avatar is inset by 1.5dp so it sits inside the frame.
            if (this.expiredTime < System.currentTimeMillis() || this.imgUrl.isEmpty()) {
                userBgImgView.visibility = View.GONE
                userImgView.setPaddingRelative(0,0,0,0)
            } else {
                val padding = DensityUtils.dp2px(1.5f)
                userImgView.setPaddingRelative(padding,padding,padding,padding)
                userBgImgView.visibility = View.VISIBLE
                ImageLoader.loadImage(context, userBgImgView, this.imgUrl, 0)
            }
        } ?: run {
            userBgImgView.visibility = View.GONE
            userImgView.setPaddingRelative(0,0,0,0)
        }

        val commentTv = helper.getView<TextView>(R.id.commentTv)

        commentTv.setOnLongClickListener(UserLongClickListener2(item.liveUserInfo.userId, item.liveUserInfo.nickname))

        commentTv.setTextColor(Color.parseColor("#ffffff"))

        val sb = StringBuffer()
        val spanList = SpanFactory.createLevelSpans(
            context,
            item.liveUserInfo.userMedal,
            item.liveUserInfo.wealthLevel,
            item.liveUserInfo.charmLevel,
            true,
            true,
            false,
            item.liveUserInfo.platformLevel
        )
        // One "*" per badge span; the characters are all the same, so inserting at the front gives
        // the same string as appending.
        spanList.forEach {
            sb.insert(0, "*")
        }

        // The nickname starts right after the placeholders, so its offset equals the badge count.
        val startNum1 = sb.length
        sb.append(item.liveUserInfo.nickname + "\uff1a")

        val endNum1 = sb.length

        // Marks the end of "@" plus the id digits, leaving out the trailing space. With 2 badges
        // and nickname "Bo", startNum1 is 2 and endNum1 is 5. For id 12345, startNum2 is 11, so
        // "@12345" spans 5..11.
        val startNum2 = endNum1 + UserSession.getUserId().toString().length + 1

        val textContent =
            sb.append("@" + UserSession.getUserId() + " ").append(item.welcomeMsg)

        val ssb = SpannableString(textContent)
        // Badge i replaces placeholder i, the range i..i+1.
        spanList.forEachIndexed { index, span ->
            applySpan(ssb, span, index, index + 1)
        }

        // This colour range adds one character for the colon. Users with a non-empty liangTypeIcon
        // get the feature colour.
        applyColorSpan(ssb,
            if (item.liveUserInfo.liangTypeIcon.length > 0) ContextCompat.getColor(
                this.context,
                R.color.color_feature_3
            ) else ContextCompat.getColor(context, R.color.common_screen_main_color),
            startNum1, 0 + startNum1 + item.liveUserInfo.nickname.length + 1
        )

        if (endNum1 > 0)
            // Colours the "@id" mention, not the space or message after it.
            applyColorSpan(
                ssb, ContextCompat.getColor(
                    this.context, R.color.color_feature_3
                ), endNum1, startNum2
            )

        // Only the nickname itself is clickable; the colon is excluded.
        applySpan(
            ssb,
            UserClickSpan(item.liveUserInfo.userId, userId.toString()),
            0 + startNum1,
            0 + startNum1 + item.liveUserInfo.nickname.length
        )

        commentTv.text = ssb
        commentTv.movementMethod = LinkMovementHelper.getInstance()
    }

    override fun getLayoutId() = R.layout.widget_live_public_screen_item_message

}
