/*
 * Previews the noble dynamic backgrounds as a bottom sheet: a four-tab strip sits over a
 * ViewPager2 whose pages each draw the signed-in user's profile card over one backdrop animation.
 * The companion show stores the starting index and backdrop list on a new instance before showing
 * it. onViewCreated then builds the titles, the tab navigator, the page adapter and the indicator
 * binding, in that order, because the tab count, the adapter list and the offscreen limit all come
 * from titles. Views are reached through findViewCached, whose map is emptied in onDestroyView.
 */
package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.hray.library.util.language.SupportLanguageUtil
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.redname.RedNameTextView
import indicator.IndicatorBinder
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import nk.StringUtils
import nk.UserSession
import oj.CharmLevel
import oj.PlatformLevel
import oj.WealthData
import we.DensityUtils
import image.ImageLoader

/***
 * 贵族专属页-动态背景预览
 */
class NobleDynamicBgPreviewDialog : BaseDialogFragment() {

    /**
     * Starting position as passed by the caller; the end of onViewCreated turns it into a page
     * index by subtracting 2.
     */
    private var selectedIndex=0
    /**
     * Filled with four labels in onViewCreated; its size drives the tab count, the number of pages
     * and the offscreen limit.
     */
    private val titles = mutableListOf<String>()

    //后台数据
    private var backdropList: List<UserInfo.BackdropAnimationVo> = ArrayList()
    /**
     * Views already found by id through findViewCached; it is emptied when the view is destroyed,
     * so it keeps no views from an old layout.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    companion object {
        val TAG: String = NobleDynamicBgPreviewDialog::class.java.simpleName

        /***
         * 传递参数
         * @param fragmentManager
         * @param selectedIndex
         * @param list 后台传递数据
         */
        fun show(
            fragmentManager: FragmentManager,
            selectedIndex: Int,
            list: MutableList<UserInfo.BackdropAnimationVo>?
        ) {
            // A null or empty list shows nothing, so the dialog only opens with at least one
            // backdrop.
            if (list.isNullOrEmpty()) {
                return
            }
            val noticeDialog = NobleDynamicBgPreviewDialog()
            noticeDialog.selectedIndex = selectedIndex
            noticeDialog.backdropList = list
            noticeDialog.show(fragmentManager, TAG)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising

        //标题设置
        titles.add(getString(R.string.noble_2))
        titles.add(getString(R.string.noble_3))
        titles.add(getString(R.string.noble_4))
        titles.add(getString(R.string.noble_5))
        //顶部tab
        val navigator = CommonNavigator(context)
        // Builds one colour-transition title per entry in titles; clicking a title moves the pager
        // to the same index.
        navigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.normalColor = Color.parseColor("#99FFE199")
                colorTransitionPagerTitleView.selectedColor = Color.parseColor("#FFFFE199")
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                colorTransitionPagerTitleView.text = titles[index]
                colorTransitionPagerTitleView.setOnClickListener {
                    (findViewCached(R.id.viewPager) as ViewPager2).currentItem = index
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#FFFFE199"))
                indicator.lineHeight = DensityUtils.dp2px(2f).toFloat()
                indicator.lineWidth = DensityUtils.dp2px(56f).toFloat()
                // MODE_EXACTLY draws the line at the fixed 56dp lineWidth rather than the title's
                // width; the 2dp line is offset by 8dp through yOffset.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = DensityUtils.dp2px(8f).toFloat()
                return indicator
            }
        }
        navigator?.isAdjustMode = true
        (findViewCached(R.id.indicator) as MagicIndicator).navigator = navigator

        // Every page shows the same signed-in user's card, and only the backdrop animation
        // differs, chosen by the holder's position; the item value itself is never read.
        val adapter = object :
            BaseQuickAdapter<Any, BaseViewHolder>(R.layout.user_view_noble_dynamicbg_user_preview) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder, item: Any) {
                val iv_user_bg = holder.getView<AppCompatImageView>(R.id.iv_user_bg)
                val iv_avatar = holder.getView<AppCompatImageView>(R.id.iv_avatar)
                val tv_nickname = holder.getView<RedNameTextView>(R.id.tv_nickname)
                val fl_sex = holder.getView<FrameLayout>(R.id.fl_sex)
                val iv_sex = holder.getView<AppCompatImageView>(R.id.iv_sex)
                val tv_id = holder.getView<RedNameTextView>(R.id.tv_id)
                val mp4AlphaPlayView = holder.getView<Mp4AlphaPlayView>(R.id.mp4AlphaPlayView)

                val tv_wealth = holder.getView<TextView>(R.id.tv_wealth)
                val iv_wealth = holder.getView<ImageView>(R.id.iv_wealth)
                val tv_charm = holder.getView<TextView>(R.id.tv_charm)
                val iv_charm = holder.getView<ImageView>(R.id.iv_charm)
                val tv_pt = holder.getView<TextView>(R.id.tv_pt)
                val iv_pt = holder.getView<ImageView>(R.id.iv_pt)

                val tv_my_sign = holder.getView<TextView>(R.id.tv_my_sign)

                val tv_my_data1 = holder.getView<TextView>(R.id.tv_my_data1)
                val tv_my_data2 = holder.getView<TextView>(R.id.tv_my_data2)
                val tv_my_data3 = holder.getView<TextView>(R.id.tv_my_data3)

                // A page past the end of backdropList gets no animation but still shows the user
                // card; for example, page 3 when the list has 3 entries.
                val adapterPosition = holder.absoluteAdapterPosition
                if (backdropList.size > adapterPosition) {
                    mp4AlphaPlayView.playAlphaMp4Anim(
                        backdropList[adapterPosition].backdropSnimation,
                        Int.MAX_VALUE, false
                    )
                }
                // The card background uses the user's avatar with an 18dp corner radius, plus
                // loading and error placeholders.
                ImageLoader.loadRoundImage(
                    context,
                    iv_user_bg,
                    UserSession.getUserAvatar(),
                    DensityUtils.dp2px(18f),
                    R.drawable.img_loading_default_375_375,
                    R.drawable.img_error_default_375_375
                )
                //设置头像
                ImageLoader.loadAvatar(
                    context, iv_avatar, UserSession.getUserAvatar(),
                    R.mipmap.ic_default_round
                )

                // With no session user, only the images and animation are set, and every text view
                // keeps its layout default.
                val userData = UserSession.getUserInfo()
                if (userData != null) {
                    // An empty nickname, or one already equal to the visitor label, is shown as
                    // the visitor label next to the plain id with an empty second argument.
                    if (TextUtils.isEmpty(userData.nickname) || userData.nickname == getString(R.string.visitor)) {
                        tv_nickname.setRedName(getString(R.string.visitor), false)
                        tv_id.setRedId(userData.id, "")
                    } else {
                        val nickname = userData.nickname ?: ""
                        // The second setRedName argument is true only when id and numId differ.
                        if (userData.id != userData.numId) {
                            tv_nickname.setRedName(nickname, true)
                        } else {
                            tv_nickname.setRedName(nickname, false)
                        }
                        // For example, numId 1234 is shown as "ID:1234", passed together with
                        // liangTypeIcon.
                        tv_id.setRedId("ID:" + userData.numId, userData.liangTypeIcon)
                    }
                    // 性别信息
                    val isMan = userData.sex == 1
                    fl_sex.setBackgroundResource(if (isMan) R.drawable.sq_man else R.drawable.sq_lady)
                    iv_sex.setImageResource(if (isMan) R.mipmap.sq_man else R.mipmap.sq_lady)
                    //财富
                    val wealthData = WealthData.getLevelInfo(userData.wealthLevel)
                    // Supported languages show "LV." plus the numeric level, so level 12 gives
                    // "LV.12"; other languages show the level's label.
                    tv_wealth.text =
                        if (SupportLanguageUtil.isSupportLanguage(
                                context
                            )
                        ) "LV." + wealthData.level else wealthData.label.toString()
                    tv_wealth.setBackgroundResource(wealthData.backgroundRes)
                    iv_wealth.setImageResource(wealthData.iconRes)

                    //魅力
                    val charmData = CharmLevel.getLevelInfo(userData.charmLevel)
                    tv_charm.text = context.getString(charmData.nameRes)
                    tv_charm.setBackgroundResource(charmData.backgroundRes)
                    iv_charm.setImageResource(charmData.iconRes)
                    //平台
                    val platformLevel = PlatformLevel.getLevelInfo(userData.platformLevel)
                    // The text comes from getLevelName, while the background and icon come from
                    // getLevelInfo for the same level.
                    tv_pt.text = PlatformLevel.getLevelName(userData.platformLevel)
                    tv_pt.setBackgroundResource(platformLevel.backgroundRes)
                    iv_pt.setImageResource(platformLevel.iconRes)
                    //签名
                    tv_my_sign.text =
                        if (!userData.personalSign?.trim { it <= ' ' }.isNullOrEmpty()) userData.personalSign else getString(R.string.default_sign)
                    //情感
                    val msgs = arrayOf(
                        getString(R.string.secrecy), getString(R.string.single), getString(R.string.in_love),
                        getString(R.string.married), getString(R.string.gay)
                    )
                    // emotionStatus is 1-based against msgs: 1 gives secrecy, 3 gives in love, and
                    // 0 or any negative value falls back to the first entry.
                    val emotionStatus = userData.emotionStatus
                    tv_my_data1.text =
                        msgs[if (emotionStatus > 0) emotionStatus - 1 else 0]
                    //星座
                    try {

                        // constellation is parsed as a 1-based index and clamped into
                        // 1..constellations.size, so "0" becomes 1 and a value past the end
                        // becomes the last entry. A null or non-numeric value throws here and
                        // lands in the catch.
                        var constellationIndex =
                            userData.constellation!!.toInt()
                        if (constellationIndex < 1) {
                            constellationIndex = 1
                        }
                        if (constellationIndex > StringUtils.constellations.size) {
                            constellationIndex = StringUtils.constellations.size
                        }
                        tv_my_data2.text =
                            if (userData.constellation == null) "" else getString(
                                StringUtils.constellations.get(
                                    constellationIndex - 1
                                )
                            )
                    } catch (e: Exception) {
                        // On failure the raw constellation text is shown, or an empty string when
                        // it is null.
                        e.printStackTrace()
                        tv_my_data2.text =
                            if (userData.constellation == null) "" else userData.constellation
                    }
                    //职业
                    tv_my_data3.text =
                        if (userData.jobs == null || userData.jobs == "") getString(R.string.default_job) else userData.jobs
                }
            }
        }

        // One item per title, [0, 1, 2, 3] for four titles; the values only set the page count.
        // The offscreen limit equals that count, so every page stays attached at once.
        adapter.setList(IntArray(titles.size) { it }.toList())
        (findViewCached(R.id.viewPager) as ViewPager2).adapter = adapter
        (findViewCached(R.id.viewPager) as ViewPager2).offscreenPageLimit = titles.size
        //顶部tab和viewPager的联动
        IndicatorBinder.bind(
            findViewCached(R.id.indicator) as MagicIndicator,
            findViewCached(R.id.viewPager) as ViewPager2
        )

        // The caller's index is shifted down by 2. Index 3 opens page 1 and 5 opens page 3, while
        // 2 or less stays on page 0, and 6 or more, past the last page, is ignored.
        if (selectedIndex > 2){
            if (selectedIndex - 2 < titles.size ){
                (findViewCached(R.id.viewPager) as ViewPager2).setCurrentItem(selectedIndex - 2,false)
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_dialog_noble_dynamic_bg_preview
    }

    /**
     * Full width, with a fixed 549dp height.
     */
    override fun initWindow() {
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtils.dp2px(549f)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Looks a view up once and then reuses it. A miss, such as before the view exists or after
     * onDestroyView, returns null and is not stored, so the next call searches again.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }


}
