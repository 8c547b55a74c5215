/*
 * Shows every wealth, charm and platform level as a row of level badges in a full-screen popup.
 * onCreate sets the close button to dismiss the popup, then fills three TextViews. Each fill
 * method writes a title line and one placeholder character per level. It then lays a level span
 * over each placeholder, so the span draws the badge in place of that character.
 */
package com.live.voice_room.debug.business.asset

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.lxj.xpopup.impl.FullScreenPopupView
import oj.CharmLevel
import oj.PlatformLevel
import oj.WealthData
import com.fengyou.books.R.id as ViewIds
import app.spans.CharmLevelSpan
import app.spans.PlatformLevelSpan
import app.spans.WealthLevelSpan

class AssetLevelDialog(context: Context): FullScreenPopupView(context) {
    companion object

    /**
     * The popup base class inflates this layout as its content, which makes the ids used in
     * onCreate resolvable.
     */
    public override fun getImplLayoutId(): Int {
        return R.layout.test_dialog_business_asset_level
    }

    public override fun onCreate() {
        super.onCreate()
        // Views are looked up only after super.onCreate has run, once the layout is in place.
        findViewById<HTextView>(ViewIds.id_close).setOnClickListener { 
            dismiss()
        }
        showWealthLevelList()
        showCharmLevelList()
        showPlatformLevelList()
    }

    // One "*" placeholder per level after the title, each covered by a level span
    private fun showCharmLevelList() {
        val title = "魅力等级：\n"
        // The title is 6 characters including the newline, so level index i sits at character 6 +
        // i. Index 0's span covers [6, 7), exactly the first placeholder.
        val titleLength = title.length
        val stringBuilder = StringBuilder(title)
        for (i in CharmLevel.levels) {
            stringBuilder.append("*")
        }
        val ss = SpannableString(stringBuilder)
        // Here the index is passed to getLevelInfo unchanged, starting at 0, unlike the other two
        // lists.
        for (i in CharmLevel.levels.indices) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span to its single character. Text inserted at
            // either edge is not absorbed into it.
            ss.setSpan(
                CharmLevelSpan(context, CharmLevel.getLevelInfo(i), true),
                titleLength + i,
                titleLength + i + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(ViewIds.id_charm_level_list).text = ss
    }

    // Platform levels are looked up starting from 1
    private fun showPlatformLevelList() {
        val title = "平台等级：\n"
        val titleLength = title.length
        val stringBuilder = StringBuilder(title)
        for (i in PlatformLevel.levels) {
            stringBuilder.append("*")
        }
        val ss = SpannableString(stringBuilder)
        for (i in PlatformLevel.levels.indices) {
            ss.setSpan(
                PlatformLevelSpan(context, PlatformLevel.getLevelInfo(i + 1), true),
                titleLength + i,
                titleLength + i + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(ViewIds.id_platform_level_list).text = ss
    }

    // Wealth levels are looked up starting from 1
    private fun showWealthLevelList() {
        val title = "财富等级：\n"
        val titleLength = title.length
        val stringBuilder = StringBuilder(title)
        // This loop walks indices while the other two walk elements. Both append one character per
        // level, so span positions still line up.
        for (i in WealthData.levels.indices) {
            stringBuilder.append("*")
        }
        val ss = SpannableString(stringBuilder)
        for (i in WealthData.levels.indices) {
            ss.setSpan(
                WealthLevelSpan(context, WealthData.getLevelInfo(i + 1)),
                titleLength + i,
                titleLength + i + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(ViewIds.id_wealth_level_list).text = ss
    }
}
