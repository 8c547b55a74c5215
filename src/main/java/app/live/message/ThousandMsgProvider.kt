/*
 * Renders a broadcast message from another room as a line with a special background: level badges,
 * the sender's nickname and the message content. A "go look" link that enters the sender's room is
 * added, except when the current user is the anchor. Badge spans come from SpanFactory and each
 * sits over one "*" placeholder. The nickname gets a color and a ThousandMsgClickSpan, and a long
 * press hands the user id and nickname to UserLongClickListener2.
 */
package app.live.message

import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.spans.SpanFactory
import nk.UserSession as LoginManager
import util.ClickGuard
import ui.LinkMovementHelper
import ff.setSpanColor
import ff.setSpan
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.data.bean.ThousandMsgVo
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import livemessage.MessageSpanHelper

class ThousandMsgProvider : MessageSpanHelper<ThousandMsgVo>() {
    override fun convert(helper: BaseViewHolder, item: ThousandMsgVo) {
        helper.getView<View>(R.id.rootView).setBackgroundResource(R.drawable.ic_thousand_bg)
        helper.getView<ImageView>(R.id.userImg).visibility = View.GONE
        val commentTv = helper.getView<TextView>(R.id.commentTv)
        commentTv.setOnLongClickListener(UserLongClickListener2(
            item.userId, item.nickname
        ))

        commentTv.setTextColor(Color.parseColor("#ffffff"))
        val str = StringBuffer("   ")
        // Badges start after three leading spaces; with two level spans the buffer becomes three
        // spaces plus "**", so nameIndex is 5.
        val start = str.length
        val levelSpans = SpanFactory.createLevelSpans(context, null, item.wealthLevel, 0, false, false, false)
        // One placeholder character per level badge
        for (span in levelSpans) {
            str.insert(start, "*")
        }
        val nameIndex = str.length
        // The full-width colon follows the nickname and is included in the name's color range
        // below.
        str.append(item.nickname + "：")
        var s = item.content
        if (item.content.contains("\n")) {
            // Removes every newline character so the content stays on one line, e.g. "a\nb"
            // becomes "ab".
            val n = item.content.filterNot { it.toString() == "\n" }
            s = n.toString()
        }
        str.append(s)

        val hideGoLook = LiveRoomManager.instance.isAnchor()
        val text = context.getString(R.string.str_go_look)
        // The link is appended last, so its range is the final len characters of the spannable.
        val len = text.length
        if (!hideGoLook) {
            str.append("  $text")
        }
        val spannable = SpannableString(str)
        // The loop variable named item shadows the message only inside this loop; later lines
        // refer to the message again.
        for ((index, item) in levelSpans.withIndex()) {
            spannable.setSpan(item, start + index, start + index + 1)
        }

        spannable.setSpanColor(
            ContextCompat.getColor(
                context,
                if (item.numId != item.userId) R.color.color_feature_3 else R.color.common_screen_main_color
            ),
            nameIndex,
            item.nickname.length + nameIndex + 1
        )

        spannable.setSpan(ThousandMsgClickSpan(item, this), nameIndex, nameIndex + item.nickname.length)

        if (!hideGoLook) {
            spannable.setSpanColor(
                Color.parseColor("#B19CFE"),
                spannable.length - len, spannable.length
            )
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Repeated fast taps and logged-out users are ignored before the room is
                    // entered by its roomId.
                    if (ClickGuard.isFastClick()) {
                        return
                    }
                    if (!LoginManager.isLogin()) {
                        return
                    }

                    LiveStartHelperNew.enterLiveActivity(
                        context,
                        LiveStartConfigBuilder().apply { setRoomId(item.roomId) }
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                }

            }, spannable.length - len, spannable.length)
        }
        commentTv.text = spannable
        commentTv.movementMethod = LinkMovementHelper.getInstance()
    }

    override fun getLayoutRes(): Int {
        return R.layout.widget_live_public_screen_item
    }
}
