package app.spans

import android.content.Context
import android.text.style.ReplacementSpan
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal
import oj.CharmLevel
import oj.PlatformLevel
import oj.WealthData
import we.DensityUtils

/** Makes the badges shown before a user's name: guard medal, wealth, charm and platform levels. */
object SpanFactory {

    /**
     * The badges of a user, in order: the guard medal of [medal] (when it has one), the wealth
     * level (when [showWealth] and above 0), the charm level (when [showCharm] and above 0) and the
     * platform level (above 0). [hasMar] is kept for the callers: each badge carries its own gap.
     */
    @JvmStatic
    fun createLevelSpans(
        context: Context, medal: Medal?, wealthLevel: Int, charmLevel: Int, showWealth: Boolean,
        showCharm: Boolean, hasMar: Boolean = false, platformLevel: Int = 0,
    ): MutableList<ReplacementSpan> {
        val spans = mutableListOf<ReplacementSpan>()
        val guard = medal?.guarIcon
        if (!guard.isNullOrEmpty()) {
            val height = DensityUtils.dp2px(16f)
            spans.add(RemoteImageSpan(context, guard, (height * medal.guarAnimScaleRate).toInt(), height))
        }
        if (showWealth && wealthLevel > 0) spans.add(wealthSpan(context, wealthLevel, false))
        if (showCharm && charmLevel > 0) spans.add(charmSpan(context, charmLevel, false))
        if (platformLevel > 0) spans.add(PlatformLevelSpan(context, PlatformLevel.getLevelInfo(platformLevel), false))
        return spans
    }

    /** The level badges of a guard notice: wealth, charm and platform, each when above 0. */
    @JvmStatic
    fun guardSpans(context: Context, wealthLevel: Int, charmLevel: Int, platformLevel: Int): MutableList<ReplacementSpan> =
        createLevelSpans(context, null, wealthLevel, charmLevel, true, true, false, platformLevel)

    /** The charm level badge; [showText] writes the level on it. */
    @JvmStatic
    fun charmSpan(context: Context, level: Int, showText: Boolean): ReplacementSpan =
        CharmLevelSpan(context, CharmLevel.getLevelInfo(level), showText)

    /** The wealth level badge; [showText] writes the level on it. */
    @JvmStatic
    fun wealthSpan(context: Context, level: Int, showText: Boolean): ReplacementSpan =
        WealthLevelSpan(context, WealthData.getLevelInfo(level), showText)
}
