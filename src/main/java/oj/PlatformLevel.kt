package oj

import com.fengyou.books.R
import com.live.voice_room.app.App

/** The platform levels (earned by activity in the app), 0 to [LevelInfo.MAX_LEVEL]. */
object PlatformLevel {

    class PlatformLevelInfo(level: Int) : LevelInfo(
        level, R.drawable.level_platform_icon, R.drawable.level_platform_bg, R.drawable.level_platform_medal,
        R.drawable.level_platform_sign
    )

    @JvmField
    val levels: List<PlatformLevelInfo> = (0..LevelInfo.MAX_LEVEL).map { PlatformLevelInfo(it) }

    /** The entry of [level], clamped to the table. */
    @JvmStatic
    fun getLevelInfo(level: Int): PlatformLevelInfo = levels[level.coerceIn(0, levels.size - 1)]

    /** The tier name of [level]. */
    @JvmStatic
    fun getLevelName(level: Int): String = App.getContext().getString(getLevelInfo(level).nameRes)
}
