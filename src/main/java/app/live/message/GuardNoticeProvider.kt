/*
 * Fills a row, with the avatar hidden, for a guard notice: a formatted sentence naming the
 * guarding user and the current room's anchor, led by a remote icon and level badges.
 * buildGuardText prepends one space per span and lays each span over its own leading character.
 * convert then searches the finished text for both nicknames to color them. Only the guarding
 * user's name is made clickable.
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
import com.live.voice_room.bussness.live.data.imresult.GuardNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import livemessage.MessageSpanHelper
import androidx.core.content.ContextCompat
import we.DensityUtils
import ui.LinkMovementHelper
import app.spans.RemoteImageSpan
import app.spans.SpanFactory

class GuardNoticeProvider : MessageSpanHelper<GuardNotice>() {
    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item
    }

    override fun convert(holder: BaseViewHolder, data: GuardNotice) {
        holder.getView<ImageView>(R.id.userImg).visibility = View.GONE
        val textView = holder.getView<TextView>(R.id.commentTv)
        textView.setTextColor(Color.parseColor("#ffffff"))

        // The anchor's nickname is read from the current roomInfo on the LiveRoomManager
        // singleton. A null nickname goes into the string format as the text "null".
        val who_guard: String = context.getString(
            R.string.who_guard,
            data.userInfo?.nickname,
            LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.nickname
        )

        val wealthLevel = data.userInfo?.wealthLevel ?: 0
        val charmLevel = data.userInfo?.charmLevel ?: 0
        val icon = data.icon ?: ""

        val ssb: SpannableString = buildGuardText(
            who_guard,
            wealthLevel,
            charmLevel,
            icon,
            data.userInfo?.platformLevel ?: 0,
            data.medalAnimScaleRate
        )

        // With a null user nickname the search is for "", which matches at 0 and gives an empty
        // range, 0 to 0.
        val nextPos = ssb.indexOf(data.userInfo?.nickname ?: "")
        val nextPosEnd = nextPos + (data.userInfo?.nickname?.length ?: 0)
        // Styling is applied only when the name is found, so a missing name leaves the text plain.
        if (nextPos >= 0) {
            applyColorSpan(
                ssb, ContextCompat.getColor(context, R.color.color_main_2),
                nextPos, nextPosEnd
            )
            applySpan(
                ssb, UserClickSpan(
                    data.userId,
                    data.isManager.toString()
                ), nextPos, nextPosEnd
            )
        }

        val nextPosAnchor = ssb.indexOf(
            LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.nickname ?: ""
        )
        val nextPosEndAnchor = nextPosAnchor + (LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.nickname?.length ?: 0)
        if (nextPosAnchor >= 0) {
            applyColorSpan(
                ssb, ContextCompat.getColor(context, R.color.color_main_2),
                nextPosAnchor, nextPosEndAnchor
            )
        }

        textView.text = ssb
        textView.movementMethod = LinkMovementHelper.getInstance()
    }


    /**
     * The list from SpanFactory.guardSpans is mutable, and the remote icon is inserted at index 0
     * so it becomes the first character. The icon is 20dp high, and its width is 20dp times
     * scaleRate, so a rate of 1.5 gives 30dp in pixels. One space is prepended per span, so with
     * three level spans plus the icon, source starts at offset 4.
     */
    fun buildGuardText(
        source: String,
        wealthLevel: Int,
        charmLevel: Int,
        remoteImgUrl:String,
        platformLevel: Int,
        scaleRate: Float
    ): SpannableString {

        val buffer = StringBuffer(source)
        val spanList: MutableList<ReplacementSpan> = SpanFactory.guardSpans(context,
            wealthLevel, charmLevel, platformLevel)
        spanList.add(0,
            RemoteImageSpan(
        context,
            remoteImgUrl,
        (DensityUtils.dp2px(20f) * scaleRate).toInt(), DensityUtils.dp2px(20f)
        ))
        for(span in spanList) { buffer.insert( 0, " ")}
        val ssb = SpannableString(buffer)

        for (i in spanList.indices) {
            val span = spanList[i]
            applySpan(ssb, span, i, i + 1)
        }

        return ssb
    }
}
