/*
 * Maps a noble rank from 1 to 5 to a localized title, in a full form and a short form taken from
 * separate string resources. Any other rank, such as 0 or 6, returns an empty string rather than
 * failing.
 */
package app.live.dialog

import com.fengyou.books.R
import we.ResourceHelper

object NobleNameHelper {

    fun getNobleName(nobleRank: Int): String {
        return when (nobleRank) {
            1 -> ResourceHelper.getString( R.string.noble_11)
            2 -> ResourceHelper.getString( R.string.noble_22)
            3 -> ResourceHelper.getString( R.string.noble_33)
            4 -> ResourceHelper.getString( R.string.noble_44)
            5 -> ResourceHelper.getString( R.string.noble_55)
            else -> ""
        }
    }

    /**
     * Rank 2, for example, gives noble_2 here but noble_22 from getNobleName.
     */
    fun getNobleShortName(nobleRank: Int): String {
        return when (nobleRank) {
            1 -> ResourceHelper.getString( R.string.noble_1)
            2 -> ResourceHelper.getString( R.string.noble_2)
            3 -> ResourceHelper.getString( R.string.noble_3)
            4 -> ResourceHelper.getString( R.string.noble_4)
            5 -> ResourceHelper.getString( R.string.noble_5)
            else -> ""
        }
    }
}
