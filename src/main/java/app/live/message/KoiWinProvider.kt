/*
 * Formats a win notice from the winner's nickname, gift name and gift count. It then tints the
 * first occurrence of the nickname and of the gift name yellow.
 */
package app.live.message

import android.graphics.Color
import android.text.SpannableString
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.box.data.im.KoiWinNotice
import livemessage.MessageSpanHelper

class KoiWinProvider : MessageSpanHelper<KoiWinNotice>() {


    override fun convert(helper: BaseViewHolder, item: KoiWinNotice) {
        val commentTv = helper.getView<TextView>(R.id.commentTv)
        // A missing userInfo or giftInfo passes null into the format arguments, which String
        // formatting prints as the text "null".
        val textContent = context.getString(R.string.koi_common_win, item.userInfo?.nickname, item.giftInfo?.giftName, item.giftInfo?.giftNum)
        val sb = StringBuffer(textContent)
        val ssb = SpannableString(sb)

        // With no nickname the search string is empty, so indexOf returns 0 and the range 0..0
        // covers no characters.
        val idStart = sb.indexOf(item.userInfo?.nickname ?: "")
        if (idStart >= 0) {

            applyColorSpan(ssb, Color.parseColor("#FDE06B"), idStart, idStart + (item.userInfo?.nickname?.length ?: 0))
        }

        // Only the first occurrence is found. If the gift name also occurs inside the nickname, as
        // with "Rose" in "RoseFan", that earlier spot is the one tinted.
        val idStart2 = sb.indexOf(item.giftInfo?.giftName ?: "")
        if (idStart2 >= 0) {

            applyColorSpan(ssb, Color.parseColor("#FDE06B"), idStart2, idStart2 + (item.giftInfo?.giftName?.length ?: 0))
        }

        commentTv.text = ssb
        commentTv.movementMethod = null

    }

    override fun getLayoutId() = R.layout.widget_live_public_screen_item_koi_win

}
