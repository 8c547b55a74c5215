package oj

import com.fengyou.books.R

/** The wealth levels (earned by spending diamonds), 0 to [LevelInfo.MAX_LEVEL]. */
object WealthData {

    class WealthLevel(level: Int) : LevelInfo(
        level, R.drawable.level_wealth_icon, R.drawable.level_wealth_bg, R.drawable.level_wealth_medal,
        R.drawable.level_wealth_sign
    )

    @JvmField
    val levels: List<WealthLevel> = (0..LevelInfo.MAX_LEVEL).map { WealthLevel(it) }

    /** The entry of [level], clamped to the table. */
    @JvmStatic
    fun getLevelInfo(level: Int): WealthLevel = levels[level.coerceIn(0, levels.size - 1)]
}
