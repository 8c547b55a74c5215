/*
 * Announces a star-rank multiplier. A localized template is filled with the nickname, a separator
 * character and the remaining minutes; the separator is then replaced by a multiplier badge and
 * the nickname is recolored.
 */
package app.live.message

import android.text.SpannableString
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.spans.DoubleStarSpan
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.bean.StarRankMultipleNotice
import livemessage.MessageSpanHelper

class StarRankMultipleProvider : MessageSpanHelper<StarRankMultipleNotice>() {
    @JvmField
    val separator = "&"

    override fun getLayoutRes(): Int {
        return R.layout.widget_live_public_screen_item_starrank_mutiple
    }

    override fun convert(helper: BaseViewHolder, item: StarRankMultipleNotice) {
        val commentTv = helper.getView<TextView>(R.id.commentTv)
        // Integer division by 60000 truncates to whole minutes, e.g. 150000 gives 2 and 59999
        // gives 0.
        val str = StringBuffer(
            context.getString(
                R.string.star_rank_double_tips, item.nickname,
                separator, (item.lastTime.toInt() / 60000).toString()
            )
        )
        val spannable = SpannableString(str)
        val start = str.indexOf(item.nickname)
        // The separator character is replaced by the multiplier badge
        applySpan(
            spannable,
            DoubleStarSpan(context, item.doubly),
            str.indexOf(separator),
            str.indexOf(separator) + 1
        )
        // The colored range runs one character past the nickname, covering whichever character the
        // template places after it.
        applyColorSpan(
            spannable, ContextCompat.getColor(context, R.color.common_screen_main_color),
            start, start + item.nickname.length + 1
        )
        commentTv.text = spannable
    }
}
