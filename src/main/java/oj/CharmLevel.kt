package oj

import com.fengyou.books.R

/** The charm levels (earned by receiving gifts), 0 to [LevelInfo.MAX_LEVEL]. */
object CharmLevel {

    class CharmLevelInfo(level: Int) : LevelInfo(
        level, R.drawable.level_charm_icon, R.drawable.level_charm_bg, R.drawable.level_charm_medal,
        R.drawable.level_charm_sign
    )

    @JvmField
    val levels: List<CharmLevelInfo> = (0..LevelInfo.MAX_LEVEL).map { CharmLevelInfo(it) }

    /** The entry of [level], clamped to the table. */
    @JvmStatic
    fun getLevelInfo(level: Int): CharmLevelInfo = levels[level.coerceIn(0, levels.size - 1)]
}
