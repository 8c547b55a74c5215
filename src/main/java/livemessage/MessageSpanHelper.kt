package livemessage

import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import nk.UserSession
import app.spans.SpanFactory
import com.fengyou.books.R
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal
import helper.BaseSpanHelper
import androidx.core.content.ContextCompat
import ff.setSpanColor
import ff.setSpan

open class MessageSpanHelper<T> : BaseSpanHelper<T>() {

    /**
     * 普通span（勋章）
     */
    open fun getCommonSpannable(
        nickName: String,
        mess: String,
        type: Int,
        index: Int,
        isAnchor: Boolean,
        isSuperAdmin: Boolean,
        medal: Medal?,
        hasMar: Boolean = false,
        parseStyle: Int = 0,
    ): SpannableString {
        var builder = StringBuffer(nickName + mess)
        // 生成徽章span
        val imageOrSpanList = SpanFactory.createLevelSpans(context, medal, type, index, isAnchor, isSuperAdmin, hasMar, parseStyle)
        // One "*" placeholder is prepended per badge, so badge i sits on character i and the
        // nickname begins right after the last badge.
        imageOrSpanList.forEach { _ ->
            builder.insert(0, "*")
        }
        // 富文本
        val spannableString = SpannableString(builder)

        // Each badge span covers exactly its own placeholder, [i, i + 1); two badges take "**" at
        // offsets 0 and 1.
        imageOrSpanList.forEachIndexed { spanIndex, span ->
            applySpan(spannableString, span, spanIndex, spanIndex + 1)
        }
        // name的位置
        val startIndex = spannableString.indexOf(nickName)
        // Only the first occurrence of the nickname is coloured.
        if (startIndex >= 0) {
            applyColorSpan(
                spannableString,
                ContextCompat.getColor(context, R.color.common_screen_main_color),
                startIndex,
                startIndex + nickName.length
            )
        }
        return spannableString
    }

    fun applySpan(spannableString: SpannableString, span: Any, spanIndex: Int?, i: Int?) {
        spannableString.setSpan(span, spanIndex, i)
    }

    fun applyColorSpan(spannableString: SpannableString, color: Int, i: Int?, end: Int?) {
        spannableString.setSpanColor(color, i, end)
    }

    /**
     * Unlike UserClickSpan, this forwards the click without checking the login state.
     */
    fun notifyClick(uid: Long, targetIsManager: String) {
        listener?.onHeadClick(uid, targetIsManager)
    }

    inner class UserClickSpan(val uid: Long, val targetIsManager: String) : ClickableSpan() {
        override fun onClick(v: View) {
            // Clicks from signed-out users are dropped silently.
            if (UserSession.isLogin()) {
                listener?.onHeadClick(uid, targetIsManager)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // 不使用默认的链接颜色和下划线
        }
    }

    inner class UserLongClickListener2 constructor(
        private var uid: Long,
        private var nickname: String
    ) : View.OnLongClickListener {
        /**
         * Returning true consumes the long press, so no click is also delivered for it.
         */
        override fun onLongClick(v: View?): Boolean {
            listener?.onLongClick(uid, nickname)
            return true
        }

    }

    var listener: LivePublicScreenView.OnItemListener? = null

    /** Binds the row's taps to [l] (the public screen's item listener). */
    @JvmName("bindItemListener")
    fun setListener(l: LivePublicScreenView.OnItemListener?) {
        listener = l
    }

    /** "name + message" led by the user's badges, the name coloured ([getCommonSpannable]). */
    fun buildSpannable(
        nickName: String, mess: String?, wealthLevel: Int, charmLevel: Int, showWealth: Boolean, showCharm: Boolean,
        medal: Medal?, hasMar: Boolean = false, platformLevel: Int = 0,
    ): SpannableString =
        getCommonSpannable(nickName, mess ?: "", wealthLevel, charmLevel, showWealth, showCharm, medal, hasMar, platformLevel)
}
