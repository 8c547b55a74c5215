/*
 * Shows a love-game win row in white text, built by buildWinText with the winner's nickname and
 * the gift name tinted yellow.
 */
package app.live.message

import android.graphics.Color
import android.text.SpannableString
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.imresult.LoveWinNotice
import livemessage.MessageSpanHelper

class LoveWinProvider : MessageSpanHelper<LoveWinNotice>() {

    override fun convert(helper: BaseViewHolder, item: LoveWinNotice) {
        val commentTv = helper.getView<TextView>(R.id.commentTv)
        // Sets white explicitly, because the view holder may keep a colour from an earlier
        // binding.
        commentTv.setTextColor(Color.parseColor("#ffffff"))
        commentTv.text = buildWinText(item)
        commentTv.movementMethod = null

    }

    /**
     * Formats the notice from nickname, gift name and win count, then colours the first match of
     * each name. The result has no click spans, so it can be used outside this row.
     */
    fun buildWinText(notice: LoveWinNotice): SpannableString {
        // A missing user or nickname becomes an empty string, which indexOf finds at 0, giving an
        // empty range that tints nothing.
        val userName = notice.userInfo?.nickname ?: ""
        val wealthName = notice.giftName
        val wealthLv = notice.winNum
        val textContent = context.getString(
            R.string.common_love_win_format, userName,wealthName,wealthLv
        )
        val sb = StringBuffer(textContent)
        val ssb = SpannableString(sb)

        val idStart = sb.indexOf(userName)
        if (idStart >= 0) {

            applyColorSpan(ssb, Color.parseColor("#FDE06B"), idStart, idStart + userName.length)
        }

        // If the gift name first appears inside the nickname, that earlier position gets the
        // colour.
        val idStart2 = sb.indexOf(wealthName)
        if (idStart2 >= 0) {

            applyColorSpan(ssb, Color.parseColor("#FDE06B"), idStart2, idStart2 + wealthName.length)
        }
        return ssb
    }

    override fun getLayoutId() = R.layout.widget_live_public_screen_item_love

}
