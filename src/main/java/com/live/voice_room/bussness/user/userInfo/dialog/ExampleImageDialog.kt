/*
 * Centered popup that shows a fixed example image from its layout over a dimmed background, with a
 * close icon as its only control.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.widget.ImageView
import com.fengyou.books.R
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.XPopup as PopupFactory
import we.DensityUtils

class ExampleImageDialog(context: Context) : CenterPopupView(context) {
    public override fun getImplLayoutId() = R.layout.user_dialog_example_image

    /**
     * Returning the screen width lets the popup widen up to the full display.
     */
    public override fun getMaxWidth(): Int {
        return DensityUtils.screenWidth()
    }

    public override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.closeIv).setOnClickListener { dismiss() }
    }

    companion object {
        fun show(context: Context) {
            PopupFactory.Builder(context)
                .hasShadowBg(true)
                .asCustom(ExampleImageDialog(context)).show()
        }
    }
}
