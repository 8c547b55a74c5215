package oj

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fengyou.books.R
import com.live.voice_room.app.App

/**
 * One level of a level table (charm, wealth or platform): its number, its tier name (a new tier
 * every ten levels) and the art that shows it.
 */
open class LevelInfo(
    @JvmField val level: Int,
    @JvmField @DrawableRes val iconRes: Int,
    @JvmField @DrawableRes val backgroundRes: Int,
    @DrawableRes val medalRes: Int,
    @DrawableRes val signRes: Int
) {
    @StringRes
    val nameRes: Int = TIER_NAMES[minOf(maxOf(level - 1, 0) / 10, TIER_NAMES.size - 1)]

    /** The tier name and level, e.g. "Silver 12". */
    val label: String
        get() = App.getContext().getString(nameRes) + " " + level

    companion object {
        /** The highest level of each table. */
        const val MAX_LEVEL = 50

        private val TIER_NAMES = intArrayOf(
            R.string.level_tier_bronze, R.string.level_tier_silver, R.string.level_tier_gold,
            R.string.level_tier_platinum, R.string.level_tier_diamond
        )
    }
}
