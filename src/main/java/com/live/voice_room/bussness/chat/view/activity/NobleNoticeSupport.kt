package com.live.voice_room.bussness.chat.view.activity

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.live.voice_room.bussness.chat.data.bean.notice.NobleNotice
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity
import com.tencent.imsdk.v2.V2TIMCallback
import util.Logger

/**
 * The link at the end of a noble notice: a recharge notice (type 3) opens the recharge screen,
 * the others the noble center.
 */
class NobleNoticeClickableSpan(
    private val adapter: BaseQuickAdapter<NobleNotice, *>,
    private val notice: NobleNotice,
) : ClickableSpan() {

    override fun onClick(widget: View) {
        val context = adapter.context
        val recharge = notice.type == 3
        val intent = Intent(context, if (recharge) RechargeMasonryNewActivity::class.java else NobleNewActivity::class.java)
        if (!recharge) intent.putExtra("type", notice.nobleType)
        context.startActivity(intent)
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
