/*
 * Renders a notice row naming the user who followed, with styled level and medal badges and a
 * recoloured nickname. The trailing text is picked by whether the current user is the room's
 * anchor.
 */
package app.live.message

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import livemessage.MessageSpanHelper

/**
 * 提示关注主播
 */

class AttentionAnchorNoticeProvider : MessageSpanHelper<AttentionAnchorNotice>() {

    override fun convert(helper: BaseViewHolder, item: AttentionAnchorNotice) {
        helper.getView<ImageView>(R.id.userImg).visibility = View.GONE
        val commentTv = helper.getView<TextView>(R.id.commentTv)
        //文字颜色
        commentTv.setTextColor(ContextCompat.getColor(context, R.color.common_screen_main_color))
        // Throws if the notice has no user info.
        val userInfo = item.userInfo!!

        // Two spaces after the nickname separate it from the appended notice text.
        val text = "${userInfo.nickname}  "
        val sourceText = context.getString(if (LiveRoomManager.instance.isAnchor) R.string.attention_your  else R.string.attention_anchor)
        val spannable = buildSpannable(
            text, sourceText, userInfo.wealthLevel, userInfo.charmLevel,true,true,userInfo.userMedal,platformLevel = userInfo.platformLevel
        )

        // buildSpannable may put badge characters before the nickname, so its position is searched
        // for, not assumed. With a two-character prefix and nickname "Amy", the colour covers
        // 2..5. Only the first occurrence is coloured, and nothing is coloured if it isn't found.
        // Red-name users get the feature colour.
        if (spannable.indexOf(userInfo.nickname) >= 0) {
            applyColorSpan(
                spannable,
                if (userInfo.isRedName) ContextCompat.getColor(this.context, R.color.color_feature_3) else ContextCompat.getColor(context, R.color.common_screen_main_color),
                spannable.indexOf(userInfo.nickname),
                spannable.indexOf(userInfo.nickname)+userInfo.nickname.length
            )
        }

        commentTv.text = spannable
        // Clears any movement method left from an earlier binding, so this text does not handle
        // link taps.
        commentTv.movementMethod = null
    }

    override fun getLayoutId() = R.layout.widget_live_public_screen_item
}
