/*
 * Renders a level-up notice for charm (type 1) or wealth (type 2) on a type-specific background. A
 * string resource is formatted with the nickname and level name, and the separator character in
 * the result is replaced by the matching level badge span. The nickname is then colored. If the
 * formatted text lacks the separator, convert returns without setting the row's text.
 */
package app.live.message

import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.imresult.LevelUpNotice
import livemessage.MessageSpanHelper
import androidx.core.content.ContextCompat
import display.LevelDisplayConfig
import app.spans.SpanFactory

class LevelUpNoticeProvider : MessageSpanHelper<LevelUpNotice>() {

    /**
     * The formatted level-up strings are expected to contain this character where the badge goes.
     * The badge span covers exactly that one character.
     */
    val separatorMark = "Ω"

    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item
    }

    override fun convert(holder: BaseViewHolder, data: LevelUpNotice) {
        val rootView = holder.getView<View>(R.id.rootView)
        val userImg = holder.getView<ImageView>(R.id.userImg)
        userImg.visibility = View.GONE
        val textView = holder.getView<TextView>(R.id.commentTv)

        var ssb: SpannableString? = null
        if (data.type == 1) {
            // 魅力升级，等级以图片 span 显示
            rootView.setBackgroundResource(R.drawable.ic_level_charm_up_bg)
            // When levels are hidden, an empty string is formatted in, and the level-name coloring
            // below is skipped.
            val level = if (LevelDisplayConfig.isLevelHidden()) "" else data.levelName
            val allStr = context.getString(R.string.level_charm_up, data.nickname, level)
            ssb = SpannableString(allStr)
            if (ssb.lastIndexOf(separatorMark) < 0) {
                return
            }
            // Charm uses the first occurrence of the separator, while the wealth branch uses the
            // last.
            applySpan(
                ssb, SpanFactory.charmSpan(context, data.charmLevel, true),
                ssb.indexOf(separatorMark), ssb.indexOf(separatorMark) + 1
            )
            if (!LevelDisplayConfig.isLevelHidden())
                // Colors the first occurrence of the level name in the formatted text.
                applyColorSpan(
                    ssb,
                    ContextCompat.getColor(context, R.color.common_screen_main_color),
                    ssb.indexOf(data.levelName),
                    ssb.indexOf(data.levelName) + data.levelName.length
                )
        } else if (data.type == 2) {

            rootView.setBackgroundResource(R.drawable.ic_level_wealth_up_bg)
            val level = if (LevelDisplayConfig.isLevelHidden()) "" else data.levelName
            val allStr = context.getString(R.string.level_wealth_up, data.nickname, level)
            ssb = SpannableString(allStr)
            if (ssb.lastIndexOf(separatorMark) < 0) {
                return
            }
            // The wealth badge is placed on the last occurrence of the separator.
            applySpan(
                ssb, SpanFactory.wealthSpan(context, data.wealthLevel, true),
                ssb.lastIndexOf(separatorMark), ssb.lastIndexOf(separatorMark) + 1
            )
        }

        // Any type other than 1 or 2 leaves ssb null, so the row's text is cleared. Only the first
        // occurrence of the nickname is colored.
        if (ssb == null) {
            textView.text = ""
            return
        }
        applyColorSpan(
            ssb,
            ContextCompat.getColor(context, R.color.common_screen_main_color),
            ssb.indexOf(data.nickname),
            ssb.indexOf(data.nickname) + data.nickname.length
        )

        // No movement method is set, because this row adds no clickable spans.
        textView.text = ssb

    }
}
