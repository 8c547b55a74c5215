/*
 * Renders a dice or lucky-number emoji message: the sender's avatar and a spannable built from the
 * nickname plus a trailing "&". For notify 2 or 3, an image span takes the place of that "&".
 * Tapping the text reports the sender through notifyClick, with "0" as the second argument.
 */
package app.live.message

import android.graphics.Color
import android.text.style.ReplacementSpan
import android.widget.ImageView
import android.widget.TextView
import image.ImageLoader
import app.spans.LuckyNumberSpan
import app.spans.RemoteImageSpan
import ui.LinkMovementHelper
import ff.setClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import livemessage.MessageSpanHelper

class EmojiProvider : MessageSpanHelper<EmojiBean>() {

    override fun getLayoutRes(): Int {
        return R.layout.widget_live_public_screen_item
    }

    override fun convert(helper: BaseViewHolder, item: EmojiBean) {
        val userImg = helper.getView<ImageView>(R.id.userImg)
        ImageLoader.loadImage(
            context,
            userImg,
            item.headimgUrl,
            R.drawable.img_header_default_373443
        )
        val commentTv = helper.getView<TextView>(R.id.commentTv)
        commentTv.setTextColor(Color.parseColor("#ffffff"))
        // The listener sits on the whole text view, not on a span, so a tap anywhere on the line
        // triggers it.
        commentTv.setClickListener { onEmojiClick(item) }
        val str = buildSpannable(
            "${item.nickname} &", "", item.wealthLevel, item.charmLevel,
            true, false, item.userMedal, platformLevel = item.platformLevel
        )
        var span: ReplacementSpan? = null

        // The trailing "&" is replaced by the dice face or the drawn number
        if (item.notify == 2) {
            // Maps the rolled point to a face image: 4 gives touzi4, and anything outside 1 to 6
            // falls back to touzi1.
            val resId = when (item.seat.resultPoit) {
                1 -> R.mipmap.touzi1
                2 -> R.mipmap.touzi2
                3 -> R.mipmap.touzi3
                4 -> R.mipmap.touzi4
                5 -> R.mipmap.touzi5
                6 -> R.mipmap.touzi6
                else -> R.mipmap.touzi1
            }
            span = RemoteImageSpan(context, resId)
            // lastIndexOf picks the marker appended after the nickname, even if the nickname
            // itself contains an "&".
            str.lastIndexOf("&").let {
                if (it >= 0) {
                    applySpan(str, span, it, it + 1)
                }
            }
        } else if (item.notify == 3) {
            // The span draws the number itself; for any other notify value the "&" stays as plain
            // text.
            span = LuckyNumberSpan(context, item.seat.resultPoit)
            str.lastIndexOf("&").let {
                if (it >= 0) {
                    applySpan(str, span, it, it + 1)
                }
            }
        }
        commentTv.text = str
        commentTv.movementMethod = LinkMovementHelper.getInstance()
    }

    private fun onEmojiClick(item: EmojiBean) {
        notifyClick(item.sendUserId, "0")
    }
}
