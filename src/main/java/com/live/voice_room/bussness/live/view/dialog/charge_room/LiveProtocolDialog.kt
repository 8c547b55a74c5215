/*
 * Full-screen popup that inflates dialog_live_protocol and dismisses itself when the title bar's
 * left action is tapped; the listener property and the empty companion and interface add no
 * behaviour here.
 */
package com.live.voice_room.bussness.live.view.dialog.charge_room

import android.content.Context
import android.view.View
import com.fengyou.books.R
import com.hray.library.widget.titlebar.TitleBar
import com.lxj.xpopup.impl.FullScreenPopupView

class LiveProtocolDialog(context: Context) : FullScreenPopupView(context) {
    lateinit var mListener: Listener

    companion object {

    }

    interface Listener {

    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_protocol
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TitleBar>(R.id.title_bar).setOnClickLeftListener(object :
            TitleBar.OnClickLeftListener {
            override fun onClickLeft(view: View, isLeft: Boolean) {
                dismiss()
            }
        })
    }


}
