/*
 * Shows a red-packet notice whose wording comes from a template carried by the item. The
 * placeholders are filled with the giver's and receiver's nicknames, and a "*" is prefixed so a
 * wealth badge span can sit at index 0. Both names are then recolored, and the packet icon is
 * loaded into its own image view.
 */
package app.live.message

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.widget.ImageView
import android.widget.TextView
import image.ImageLoader
import app.spans.SpanFactory
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.imresult.PacketNotice
import livemessage.MessageSpanHelper

class PacketNoticeProvider : MessageSpanHelper<PacketNotice>() {
    override fun getLayoutRes(): Int {
        return R.layout.widget_live_public_screen_item_packet
    }

    override fun convert(helper: BaseViewHolder, item: PacketNotice) {
        val commentTv = helper.getView<TextView>(R.id.commentTv)
        // When copywriting is empty, the text of commentTv is cleared.
        if (item.copywriting.isNotEmpty()) {
            // Both user objects must be non-null here, because the !! operators throw otherwise;
            // the same holds for the arguments passed below.
            val str = item.copywriting
                .replace("{{giveUserInfo}}", item.giveUserInfo!!.nickname)
                .replace("{{receiveUserInfo}}", item.receiveUserInfo!!.nickname)
            commentTv.text = buildNoticeSpannable(
                "*$str",
                item.giveUserInfo!!.nickname,
                item.receiveUserInfo!!.nickname,
                item.giveUserInfo?.wealthLevel ?: 0
            )
        } else {
            commentTv.text = ""
        }
        if (item.redIcon.isNotEmpty()) {
            ImageLoader.loadImage(context, helper.getView<ImageView>(R.id.packetImg), item.redIcon)
        } else {
            // Clearing the image keeps a recycled row from showing a previous packet's icon.
            helper.getView<ImageView>(R.id.packetImg).setImageDrawable(null)
        }
    }

    private fun buildNoticeSpannable(
        content: String, sendName: String, receiverName: String,
        sendLevel: Int
    ): SpannableString {
        // For example, giver Ann, receiver Bo and the template "{{giveUserInfo}} sent
        // {{receiveUserInfo}} a packet" give "*Ann sent Bo a packet". The badge covers 0..1, Ann
        // is colored over 1..4 and Bo over 10..12; only the first occurrence of each name is
        // colored.
        val string = SpannableString(content)
        // The leading "*" is replaced by the sender's wealth badge
        string.setSpan(
            SpanFactory.wealthSpan(context, sendLevel, true),
            0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        applyColorSpan(
            string, Color.parseColor("#FFDA50"),
            string.indexOf(sendName),
            string.indexOf(sendName) + (sendName ?: "").length
        )
        applyColorSpan(
            string, Color.parseColor("#FFDA50"),
            string.indexOf(receiverName),
            string.indexOf(receiverName) + receiverName.length
        )
        return string
    }
}
