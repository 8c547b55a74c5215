/*
 * Shows a modal centered popup that can't be closed by tapping outside, dragging or pressing back,
 * so its single button is the only way out. That button closes the popup and opens the live screen
 * for the room currently held by LiveRoomManager.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HButton
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class VoiceLianmaiTipDialog(context: Context) : CenterPopupView(context) {
    companion object {

        fun show(context: Context) {
            XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .enableDrag(false)
                .dismissOnBackPressed(false)
                .hasShadowBg(true)
                .asCustom(VoiceLianmaiTipDialog(context))
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_lianmai_to_live
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<HButton>(R.id.tv_goto_live).setOnClickListener {
            // The popup is dismissed first; roomId and roomInfo are read from LiveRoomManager at
            // click time, not when the popup was shown.
            dismiss()
            LiveStartHelperNew.enterLiveActivity(
                context, LiveStartConfigBuilder().apply {
                    setRoomId(LiveRoomManager.instance().roomId)
                    setRoomInfo(LiveRoomManager.instance().roomInfo)
                }
            )
        }
    }
}
