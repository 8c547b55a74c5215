/*
 * Shows a centred notice about an anchor ban with a confirm button that closes it. show stores the
 * optional ban message on the dialog before showing it, so onCreate can read it.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.bean.LiveBanIM
import com.lxj.xpopup.core.CenterPopupView
import com.fengyou.books.R.id as ViewIds
import com.lxj.xpopup.XPopup

class AnchorBanTipDialog(context: Context) : CenterPopupView(context) {

    private var banTip: LiveBanIM? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_live_anchor_ban_tip

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(ViewIds.confirmBtn).setOnClickListener { dismiss() }
        // The retry text is replaced only when a ban message was given and its isCountBan flag is
        // true; otherwise the layout's own text stays.
        banTip?.takeIf { it.isCountBan }?.let {
            findViewById<TextView>(ViewIds.retryTv).text =
                context.getString(R.string.anchor_ban_tip_retry)
        }
    }

    companion object {
        fun show(context: Context, banTip: LiveBanIM? = null) {
            val dialog = AnchorBanTipDialog(context)
            dialog.banTip = banTip
            XPopup.Builder(context)
                .isCenterHorizontal(true)
                .asCustom(dialog)
                .show()
        }
    }
}
