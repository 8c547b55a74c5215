package app.live.message

import android.graphics.Color
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.spans.RemoteImageSpan
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import livemessage.MessageSpanHelper
import nk.StringUtils
import ui.LinkMovementHelper
import we.DensityUtils

/** Public-screen row of a gift: "giver gave receiver [gift icon] gift name xN", the giver tappable. */
class GiftNoticeItemProvider : MessageSpanHelper<GiftNotice>() {

    override fun convert(holder: BaseViewHolder, data: GiftNotice) {
        holder.getView<ImageView>(R.id.userImg).visibility = View.GONE
        val textView = holder.getView<TextView>(R.id.commentTv)
        textView.setTextColor(Color.parseColor("#ffffff"))
        val giver = if (data.isMysteryMan) context.getString(R.string.str_hide_person) else data.giveNickname
        val receiver = if (data.wholeWheatMark == 1) context.getString(R.string.linker_all) else data.receiveNickname
        val count = if (data.batterTotalQuantity > 1) data.batterTotalQuantity else data.baseNum
        val text = context.getString(R.string.gift_notice_format, giver, receiver, data.giftName, count)
        val ssb = SpannableString("$text *")
        val main = ContextCompat.getColor(context, R.color.common_screen_main_color)
        ssb.indexOf(giver).takeIf { it >= 0 }?.let {
            applyColorSpan(ssb, main, it, it + giver.length)
            if (!data.isMysteryMan) applySpan(ssb, UserClickSpan(data.giveUserId, data.isManager.toString()), it, it + giver.length)
        }
        ssb.indexOf(receiver, giver.length).takeIf { it >= 0 }?.let { applyColorSpan(ssb, main, it, it + receiver.length) }
        // The gift's icon takes the place of the trailing "*".
        if (!data.iconUrl.isNullOrEmpty()) {
            val size = DensityUtils.dp2px(20f)
            applySpan(ssb, RemoteImageSpan(context, StringUtils.formatUrl(data.iconUrl), size, size), ssb.length - 1, ssb.length)
        }
        textView.text = ssb
        textView.movementMethod = LinkMovementHelper.getInstance()
    }

    override fun getLayoutId(): Int = R.layout.widget_live_public_screen_item
}
