package app.spans

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ReplacementSpan
import android.widget.TextView
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal
import oj.CharmLevel
import oj.PlatformLevel
import oj.WealthData
import we.DensityUtils

/** Makes the badges shown before a user's name: guard medal, wealth, charm and platform levels. */
object SpanFactory {

    /**
     * The badges of a name row, in order: the guard medal (when [medal] has an icon), the wealth
     * level, the charm level (when [charmLevel] is above 0) and the platform level (when
     * [platformLevel] is above 0). [isSmallStyle] draws the medal at 14dp instead of 18dp;
     * [isNewUser] shows the level's text on the level badges; [hasRightMargin] leaves a 4dp gap
     * after the medal.
     */
    @JvmStatic
    fun createLevelSpans(
        context: Context, medal: Medal?, wealthLevel: Int, charmLevel: Int, isSmallStyle: Boolean,
        isNewUser: Boolean, hasRightMargin: Boolean = false, platformLevel: Int = 0,
    ): MutableList<ReplacementSpan> {
        val spans = mutableListOf<ReplacementSpan>()
        val guardIcon = medal?.guarIcon
        if (!guardIcon.isNullOrEmpty()) {
            val height = DensityUtils.dp2px(if (isSmallStyle) 14f else 18f)
            val width = (height * medal.guarAnimScaleRate).toInt()
            spans.add(RemoteImageSpan(context, guardIcon, width + if (hasRightMargin) DensityUtils.dp2px(4f) else 0, height))
        }
        spans.add(wealthSpan(context, wealthLevel, isNewUser))
        if (charmLevel > 0) spans.add(charmSpan(context, charmLevel, isNewUser))
        if (platformLevel > 0) spans.add(PlatformLevelSpan(context, PlatformLevel.getLevelInfo(platformLevel), isNewUser))
        return spans
    }

    /** The level badges of a guard notice: wealth, charm and platform, each when above 0. */
    @JvmStatic
    fun guardSpans(context: Context, wealthLevel: Int, charmLevel: Int, platformLevel: Int): MutableList<ReplacementSpan> =
        createLevelSpans(context, null, wealthLevel, charmLevel, true, false, false, platformLevel)

    /** The charm level badge; [showText] writes the level on it. */
    @JvmStatic
    fun charmSpan(context: Context, level: Int, showText: Boolean): ReplacementSpan =
        CharmLevelSpan(context, CharmLevel.getLevelInfo(level), showText)

    /** The wealth level badge; [showText] writes the level on it. */
    @JvmStatic
    fun wealthSpan(context: Context, level: Int, showText: Boolean): ReplacementSpan =
        WealthLevelSpan(context, WealthData.getLevelInfo(level), showText)

    /** The charm level badge of [level]; [showText] writes the level's name on it. */
    fun getCharmLevelSpan(context: Context, level: Int, showText: Boolean): ReplacementSpan? =
        CharmLevelSpan(context, CharmLevel.getLevelInfo(level), showText)

    /** The platform level badge of [level]; [showText] writes the level's name on it. */
    fun getPlatformLevelSpan(context: Context, level: Int, showText: Boolean): ReplacementSpan? =
        PlatformLevelSpan(context, PlatformLevel.getLevelInfo(level), showText)

    /** Shows the wealth level badge of [level] as the whole text of [view] ([context] null: the view's). */
    fun setWealthLevel(view: TextView, context: Context?, level: Int) {
        val text = SpannableString("*")
        text.setSpan(WealthLevelSpan(context ?: view.context, WealthData.getLevelInfo(level)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = text
    }

    /** The level badges of an entrance's name: wealth, then charm when [charmLevel] is above 0. */
    fun getSpansForWealth(context: Context, wealthLevel: Int, charmLevel: Int): MutableList<ReplacementSpan> =
        createLevelSpans(context, null, wealthLevel, charmLevel, true, false)
}
