/*
 * A dialog pinned to the bottom of the screen that pages through member-list fragments in a
 * ViewPager2, with a MagicIndicator tab strip above them. Each tab title is built by TitleAdapter
 * from the dialog's own counters, so a fragment reports a new count through its onResult callback,
 * the dialog stores it and asks the navigator to rebuild its titles. The show() helper sets
 * initialPage before the dialog is shown, and setupViewPager later reads it to pick the starting
 * page.
 */
package com.live.voice_room.bussness.live.view.dialog.voice

import adapter.NobleFragmentAdapter
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import indicator.IndicatorBinder
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_voice_viewpager.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import we.DensityUtils

class LiveVoiceViewPagerDialog: BaseDialogFragment(){

    private var initialPage:Int = 0
    private var micCount = 0
    private var adminCount = 0
    private var audienceCount = 0
    override fun getLayoutId() = R.layout.dialog_voice_viewpager
    /**
     * Full width, with the height fixed at 438dp converted to pixels, so the pager area does not
     * grow with its content.
     */
    override fun initWindow() {
        dialog?.let {
            it.window?.let {
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(438F))
            }
        }
    }

    override fun isFullWidth() = true
    /**
     * Gravity and the rising animation are set on the window before the pager is built; both
     * depend on dialog being non-null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.let {
            it.window?.setGravity(Gravity.BOTTOM)
        }
        dialog?.let {
            it.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        }
        setupViewPager()
    }

    /**
     * 初始化 ViewPager 和 MagicIndicator
     */
    private fun setupViewPager() {
        val titles = listOf(getString(R.string.audience_list))
        val commonNavigator = CommonNavigator(context)
        // The adapter holds a reference to this dialog and reads the counters each time it builds
        // a title, so notifyDataSetChanged shows the latest values.
        commonNavigator.adapter = TitleAdapter(titles, this)
        commonNavigator.isAdjustMode = false

        // 初始化页面 Fragment 列表
        val fragments = arrayListOf<Fragment>(
            LiveVoiceTabMemberFragment().apply {
                // A fragment reporting 5 sets micCount to 5, and the rebuilt first tab then reads
                // "title(5)".
                onResult = { count->
                    micCount = count
                    commonNavigator.adapter?.notifyDataSetChanged()
                } },
        )
        viewpager2.adapter = NobleFragmentAdapter(fragments, this)
        indicator.navigator = commonNavigator
        viewpager2.offscreenPageLimit = 3

        IndicatorBinder.bind(
            indicator,
            viewpager2
        )
        // Jumps to the page chosen in show() without a scroll animation; the pager adapter must be
        // attached first.
        viewpager2.setCurrentItem(initialPage, false)
    }
    internal class TitleAdapter(
        private val list: List<String>,
        private val dialog: LiveVoiceViewPagerDialog
    ) : CommonNavigatorAdapter() {
        override fun getCount() = list.size
        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val view = ColorTransitionPagerTitleView(context)
            // Title text is "name(count)"; index 0 takes micCount, 1 takes adminCount and any
            // other index takes audienceCount.
            view.text = "${list[index]}(${when(index){
                0 -> {
                    dialog.micCount
                }
                1 -> {
                    dialog.adminCount
                }
                else -> dialog.audienceCount
            }})"
            view.normalColor = ContextCompat.getColor(context, R.color.color_text_white_trans_40)
            view.selectedColor = ContextCompat.getColor(context, R.color.color_text_white)
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            // Tapping a title moves the pager to that tab's page.
            view.setOnClickListener {
                dialog.viewpager2.currentItem = index
            }
            return view
        }

        /**
         * 指示器（底部横线），此处不需要直接返回 null
         */
        override fun getIndicator(context: Context): IPagerIndicator? = null
    }
    companion object{
        /**
         * A null context makes this return without creating anything; otherwise initialPage is set
         * on the new instance before showDialog, tagged with the class simple name.
         */
        fun show(context: Context?,page:Int){
            context ?: return
            LiveVoiceViewPagerDialog().apply {
                initialPage = page
            }.showDialog(context,LiveVoiceViewPagerDialog::class.java.simpleName)
        }
    }
}
