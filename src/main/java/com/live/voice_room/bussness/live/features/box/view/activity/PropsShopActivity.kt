/*
 * Hosts two PropShopFragment pages under two text tabs and switches between them. initView reads
 * the launch type from the intent: 0 selects the lucky box tab and any other value selects the
 * goddess tab. It then marks that tab, shows its page and wires both tab clicks. Tapping the tab
 * that is already selected does nothing. startActivity is the entry point that puts the type into
 * the intent.
 */
package com.live.voice_room.bussness.live.features.box.view.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.fengyou.books.R
import com.hray.library.ui.base.HTabActivity
import ff.ViewClickUtil
import com.fengyou.books.R.id as ViewIds
import util.AppUrls

//道具商店(幸运宝箱/女神套餐)
class PropsShopActivity : HTabActivity() {
    /**
     * Launch type read from the intent: 0 means lucky box and any other value means goddess. Only
     * initView sets it, but other classes can read it.
     */
    var tabType = 0
        private set

    override fun getLayoutId(): Int {
        return R.layout.act_prop_shop
    }

    override fun getContainerId(): Int {
        return R.id.frameLayout
    }

    /**
     * The lucky box's page (bussType 3, coin flag 1), then the goddess page (bussType 4, the
     * goddess texts and coin flag 0).
     */
    override fun createFragments(): MutableList<Fragment> {
        return mutableListOf(
            PropShopFragment.newInstance(3),
            PropShopFragment.newInstance(4)
        )
    }

    fun onLuckyBoxClick(view: View) {
        // The view's selected flag serves as the current-tab state, so a repeat tap skips the font
        // change and the fragment switch.
        if (findViewById<AppCompatTextView>(ViewIds.tv_lucky_box_prop).isSelected) {
            return
        }
        selectTab(true)
    }

    fun onGoddessClick(view: View) {
        if (findViewById<AppCompatTextView>(ViewIds.tv_goddess_prop).isSelected) {
            return
        }
        selectTab(false)
    }

    /**
     * The chosen tab gets the asset font and the other is reset to the default typeface. Index 0
     * is lucky box and the last page is goddess.
     */
    private fun selectTab(isSelectedLuck: Boolean) {
        findViewById<AppCompatTextView>(ViewIds.tv_lucky_box_prop).isSelected = isSelectedLuck
        findViewById<AppCompatTextView>(ViewIds.tv_goddess_prop).isSelected = !isSelectedLuck
        if (isSelectedLuck) {
            ViewClickUtil.applyFont(
                findViewById(
                    ViewIds.tv_lucky_box_prop
                ), assets
            )
            findViewById<AppCompatTextView>(ViewIds.tv_goddess_prop).setTypeface(null)
        } else {
            ViewClickUtil.applyFont(
                findViewById(
                    ViewIds.tv_goddess_prop
                ), assets
            )
            findViewById<AppCompatTextView>(ViewIds.tv_lucky_box_prop).setTypeface(null)
        }
        // With the two pages from createFragments, goddess maps to index 1.
        switchFragment(if (isSelectedLuck) 0 else mFragments.size - 1)
    }

    override fun onDestroy() {
        AppUrls.release(this)
        super.onDestroy()
    }

    override fun initView() {
        tabType = intent.getIntExtra("key_data_type", 0)
        // Runs before the click listeners are set, so the starting page is shown without a tap.
        // For example, type 1 opens on the goddess page.
        selectTab(tabType == 0)
        findViewById<AppCompatTextView>(
            ViewIds.tv_lucky_box_prop
        ).setOnClickListener { view: View? -> this.onLuckyBoxClick(view!!) }
        findViewById<AppCompatTextView>(
            ViewIds.tv_goddess_prop
        ).setOnClickListener { view: View? -> this.onGoddessClick(view!!) }
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    companion object {
        /**
         *
         * @param type 0（幸运宝箱） 1（女神套餐）
         */
        fun startActivity(context: Context?, type: Int = 0) {
            // With a null context nothing is launched.
            if (context == null) {
                return
            }
            val intent: Intent = Intent(context, PropsShopActivity::class.java)
            // This key must match the one initView reads, "key_data_type".
            intent.putExtra("key_data_type", type)
            context.startActivity(intent)
        }
    }
}
