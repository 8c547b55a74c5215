/*
 * Shows a bottom-anchored dialog that previews noble-tier feature images, with a tab strip of tier
 * names linked to a horizontal pager of images. The caller passes a level and an initial page. The
 * level picks the title text, the tab set and the image list. The initial page is shifted to a
 * zero-based pager position. Views are looked up through a per-instance cache that is emptied in
 * onDestroyView, so lookups belong between view creation and destruction.
 */
package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import indicator.IndicatorBinder
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

class NobleFeaturePreviewDialog : BaseDialogFragment() {
    private var initialPage = 0
    private var level = 0
    override fun getLayoutId(): Int {
        return R.layout.user_dialog_noble_preview
    }

    companion object {
        /**
         * Level and initial page are set as plain fields on the new instance before it is shown,
         * and onViewCreated reads them.
         */
        fun show(fm: FragmentManager, level: Int, initialPage: Int) {
            NobleFeaturePreviewDialog().apply {
                this.initialPage = initialPage
                this.level = level
            }.show(fm, "NobleFeaturePreviewDialog")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        // Level 1 gets four tabs starting at the second tier, which matches its four card images.
        // Every other level gets five tabs.
        val isKt = level==1
        val titles = if (isKt) {
            arrayListOf(getString(R.string.noble_2), getString(R.string.noble_3), getString(R.string.noble_4), getString(R.string.noble_5))
        } else {
            arrayListOf(getString(R.string.noble_1), getString(R.string.noble_2), getString(R.string.noble_3), getString(R.string.noble_4), getString(R.string.noble_5))
        }
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = TitleAdapter(titles, this)
        // Adjust mode spreads the four level-1 tabs across the full width, while the five-tab case
        // keeps its default layout.
        commonNavigator.isAdjustMode = isKt
        findChildView<MagicIndicator>(ViewIds.indicator)!!.navigator = commonNavigator
        val adapter = PreviewImageAdapter()
        // loadPreviewImages also writes the title text, so it needs the inflated view, which
        // exists here. A level outside 0 to 3 yields five tabs but no pages.
        adapter.setList(loadPreviewImages())
        findChildView<ViewPager2>(ViewIds.viewPager)!!.adapter = adapter
        // Setting the limit to the tab count keeps every page built once created, so swiping back
        // does not rebind images.
        findChildView<ViewPager2>(ViewIds.viewPager)!!.offscreenPageLimit = titles.size
        IndicatorBinder.bind(findChildView(ViewIds.indicator)!!, findChildView(ViewIds.viewPager)!!)
        // Level 1 shows no first tab, so its pages start one position later
        if (isKt) {
            // For example, level 1 with initialPage 3 selects item 1, the second card tab.
            // initialPage 5 gives item 3, the last tab, while 6 gives 4, which fails the check and
            // leaves the pager on item 0.
            if (initialPage-2 < titles.size) findChildView<ViewPager2>(ViewIds.viewPager)!!.setCurrentItem(initialPage - 2, false)
        } else {
            // For example, initialPage 1 selects item 0 and initialPage 5 selects item 4, the
            // fifth tab.
            if (initialPage-1 < titles.size) {
                findChildView<ViewPager2>(ViewIds.viewPager)!!.setCurrentItem(initialPage - 1, false)
            }
        }

    }

    private val viewCache: MutableMap<Int, View?> = mutableMapOf()

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findChildView(@IdRes viewId: Int): T? {
        // A miss searches the fragment's root view. A null result is not stored, so a later call
        // tries again. The cast is unchecked, so the caller's type must match the view's real
        // class.
        var view = viewCache[viewId]
        if (view == null) {
            view = this.view?.findViewById<T>(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view as T?
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 配置弹窗
     */
    override fun initWindow() {
        val window = dialog?.window ?: return
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        // The window fills the width with a fixed height of 346dp, converted to pixels.
        val height: Int = DensityUtils.dp2px(346.0f)
        window.setLayout(width, height)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops a later view of this fragment from receiving views held over from
        // the destroyed one.
        clearViewCache()
    }

    class PreviewImageAdapter :
        BaseQuickAdapter<Int, BaseViewHolder>(R.layout.user_item_noble_feature_preview_img) {
        /**
         * Each item is a drawable resource id, set straight onto the page's image.
         */
        override fun convert(holder: BaseViewHolder, item: Int) {
            holder.getView<ImageView>(R.id.img).setImageResource(item)
        }
    }

    /**
     * Each known level sets its own title and returns its image ids in tier order. An unknown
     * level leaves the title unchanged and returns an empty list.
     */
    fun loadPreviewImages(): MutableList<Int> {
        return when (level) {
            0 -> {
                findChildView<TextView>(ViewIds.title)!!.text = getString(R.string.noble_t_6)
                mutableListOf(
                    R.mipmap.ic_noble_avatar_1,
                    R.mipmap.ic_noble_avatar_2,
                    R.mipmap.ic_noble_avatar_3,
                    R.mipmap.ic_noble_avatar_4,
                    R.mipmap.ic_noble_avatar_5
                )
            }

            1 -> {
                findChildView<TextView>(ViewIds.title)!!.text = getString(R.string.noble_card)
                return mutableListOf(
                    R.mipmap.ic_noble_card_2,
                    R.mipmap.ic_noble_card_3,
                    R.mipmap.ic_noble_card_4,
                    R.mipmap.ic_noble_card_5,
                )
            }

            2 -> {
                findChildView<TextView>(ViewIds.title)!!.text = getString(R.string.noble_bubble)
                return mutableListOf(
                    R.mipmap.ic_noble_bubble_1,
                    R.mipmap.ic_noble_bubble_2,
                    R.mipmap.ic_noble_bubble_3,
                    R.mipmap.ic_noble_bubble_4,
                    R.mipmap.ic_noble_bubble_5,
                )
            }

            3 -> {

                findChildView<TextView>(ViewIds.title)!!.text = getString(R.string.noble_upgrade)
                return mutableListOf(
                    R.mipmap.ic_noble_notify_1,
                    R.mipmap.ic_noble_notify_2,
                    R.mipmap.ic_noble_notify_3,
                    R.mipmap.ic_noble_notify_4,
                    R.mipmap.ic_noble_notify_5,
                )
            }

            else -> {
                return mutableListOf()
            }
        }
    }
}
