package app.live.message

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.live.voice_room.bussness.chat.data.bean.ThousandMsgVo
import nk.UserSession

/** The sender's name in a thousand-people row: a tap opens the sender's card through [provider]. */
class ThousandMsgClickSpan(private val vo: ThousandMsgVo, private val provider: ThousandMsgProvider) : ClickableSpan() {
    override fun onClick(widget: View) {
        if (UserSession.isLogin()) provider.notifyClick(vo.userId, "0")
    }

    /** No link colour or underline: the row colours the name itself. */
    override fun updateDrawState(ds: TextPaint) {
    }
}
