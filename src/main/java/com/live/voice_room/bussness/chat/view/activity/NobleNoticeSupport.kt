package com.live.voice_room.bussness.chat.view.activity

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.data.bean.notice.NobleNotice
import com.tencent.imsdk.v2.V2TIMCallback
import util.Logger
import we.ToastUtils

/**
 * The link at the end of a noble notice: a recharge notice (type 3) opens the recharge screen,
 * the others the noble center. Both screens belong to the pay and noble areas; while one is not in
 * the build, a toast says so.
 */
class NobleNoticeClickableSpan(
    private val adapter: BaseQuickAdapter<NobleNotice, *>,
    private val notice: NobleNotice,
) : ClickableSpan() {

    override fun onClick(widget: View) {
        val context = adapter.context
        val screen = if (notice.type == 3) RECHARGE else NOBLE_CENTER
        val present = try {
            Class.forName(screen)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
        if (!present) {
            ToastUtils.show(R.string.home_screen_not_in_build)
            return
        }
        val intent = Intent().setClassName(context, screen)
        if (screen == NOBLE_CENTER) intent.putExtra("type", notice.nobleType)
        context.startActivity(intent)
    }

    private companion object {
        const val RECHARGE = "com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity"
        const val NOBLE_CENTER = "com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity"
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}

/** Hears the IM login asked for when the noble notices could not load; its outcome is logged. */
class NobleMessageLoginCallback : V2TIMCallback {
    override fun onSuccess() {
        Logger.log("NobleMessage", "IM login again: done")
    }

    override fun onError(code: Int, desc: String?) {
        Logger.log("NobleMessage", "IM login again failed: $code $desc")
    }
}
