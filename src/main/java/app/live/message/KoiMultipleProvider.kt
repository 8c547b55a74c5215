/*
 * Shows a notice that a multiplier is active in one of two scenes, and wires the join button to
 * open BoxMainDialog for that same scene.
 */
package app.live.message

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.box.BoxMainDialog
import com.live.voice_room.bussness.live.features.box.data.im.KoiMultipleNotice
import nk.UserSession
import livemessage.MessageSpanHelper
import ff.setClickListener

class KoiMultipleProvider : MessageSpanHelper<KoiMultipleNotice>() {
    override fun convert(helper: BaseViewHolder, item: KoiMultipleNotice) {
        val commentTv = helper.getView<TextView>(R.id.commentTv)
        // Only scene 1 maps to the fish_pond text; every other value, including unknown ones,
        // shows sea_pond.
        val scene = if (item.scene == 1) R.string.fish_pond else R.string.sea_pond
        val scene2 = context.getString(scene)
        commentTv.text = context.getString(R.string.koi_common_multiple, scene2, item.multiplier)

        helper.getView<TextView>(R.id.clickJoinTv).setClickListener {
            // Logged-out users get no reaction from the join button.
            if (UserSession.isLogin()) {
                BoxMainDialog.show(context, item.scene)
            }
        }
    }

    override fun getLayoutId() = R.layout.widget_live_public_screen_item_koi_mutiple

}
