/*
 * Shows a plain line saying that a user rejected a PK request, built from the refusing nickname
 * and a localized phrase, with no avatar and no clickable parts.
 */
package app.live.message

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.imresult.PkNotice
import livemessage.MessageSpanHelper

class PkRefuseProvider : MessageSpanHelper<PkNotice.RefuseNotice>() {

    override fun getLayoutRes(): Int {
        return R.layout.widget_live_public_screen_item
    }

    override fun convert(helper: BaseViewHolder, item: PkNotice.RefuseNotice) {
        helper.getView<ImageView>(R.id.userImg).visibility = View.GONE
        val commentTv = helper.getView<TextView>(R.id.commentTv)
        commentTv.setTextColor(ContextCompat.getColor(context, R.color.common_screen_main_color))
        commentTv.text = item.refuseNickname + " " + context.getString(R.string.str_reject_pk)
        // No spans here are clickable, so any movement method left on this view is cleared.
        commentTv.movementMethod = null
    }

}
