/*
 * Builds the live room's tab bar: text tabs above a ViewPager2 whose pages are views built here
 * and handed to LiveTabAdapter. The public screen is always page 0, and guild rooms add
 * consumption and popularity rank pages at 1 and 2. Tab clicks and swipes both reach switchUI
 * through the page callback, which recolors the labels, stores the position on LiveRoomManager and
 * reports a tab code to the listener. When attached, toLayout places this view inside its
 * ConstraintLayout parent, below the video area, for video rooms.
 */
package com.live.voice_room.bussness.live.view.widget.tab

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.bingoogolapple.badgeview.BGABadgeTextView
import cn.bingoogolapple.badgeview.BGABadgeViewHelper
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.widget.LiveTabLinearLayout
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView
import com.fengyou.books.R.id as ViewIds
import androidx.core.content.ContextCompat
import we.DensityUtils
import utils.ImageLoader

/**
 * 描述：直播间Tab控件
 */
class LiveTabMain @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr), View.OnClickListener {
    //公屏view
    private var livePublicChatView : LivePublicScreenView? = null
    //私聊view
    private var livePrivateChatView : LivePublicScreenView? = null
    //消费榜view
    private var consumptionView : LiveTabRank? = null
    //人气榜view
    private var popularityView : LiveTabRank? = null
    //ViewPage集合
    private val viewList: MutableList<View> = ArrayList()
    //回调
    var listener: OnTabChangeListener? = null

    /**
     * The position passed here is the code switchUI sends, not the page index: 0 for the public
     * screen, 2 for consumption, 3 for popularity.
     */
    interface OnTabChangeListener {
        fun onTabChanged(position: Int)

    }

    init{
        // The inflate call must come before initView, because initView looks up the children of
        // widget_live_tab_view.
        inflate(context, R.layout.widget_live_tab_view, this)
        initView()
    }

    /**
     * Dims all four labels so that switchUI can then highlight only the selected one.
     */
    private fun hideAll(){
        findViewById<BGABadgeTextView>(ViewIds.publicChatText).setTextColor(Color.parseColor("#80FFFFFF"))
        findViewById<BGABadgeTextView>(ViewIds.privateChatText).setTextColor(Color.parseColor("#80FFFFFF"))
        findViewById<BGABadgeTextView>(ViewIds.consumptionText).setTextColor(Color.parseColor("#80FFFFFF"))
        findViewById<BGABadgeTextView>(ViewIds.popularityText).setTextColor(Color.parseColor("#80FFFFFF"))
    }

    private fun initView(){
        // Non-guild rooms hide the whole nonGuildTabs container, which matches initViewPager
        // adding no rank pages for them.
        if(LiveRoomManager.getInstance().isGuildRoom){
            findViewById<FrameLayout>(ViewIds.consumptionTab).visibility = View.VISIBLE
            findViewById<FrameLayout>(ViewIds.popularityTab).visibility = View.VISIBLE
        }else{
            findViewById<LiveTabLinearLayout>(ViewIds.nonGuildTabs).visibility = View.GONE
        }
        findViewById<FrameLayout>(ViewIds.screenChatTab).setOnClickListener(this)
        findViewById<FrameLayout>(ViewIds.privateChatTab).setOnClickListener(this)
        findViewById<FrameLayout>(ViewIds.consumptionTab).setOnClickListener(this)
        findViewById<FrameLayout>(ViewIds.popularityTab).setOnClickListener(this)

        // Badge gravity is set only when this flag is on, but onUnreadChanged shows unread badges
        // either way.
        if(ImageLoader.isBadgeEnabled){
            findViewById<BGABadgeTextView>(ViewIds.publicChatText).getBadgeViewHelper().setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop)
            findViewById<BGABadgeTextView>(ViewIds.privateChatText).getBadgeViewHelper().setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop)
        }

        initViewPager()
    }

    /**
     * 初始化viewPager
     */
    private fun initViewPager() {
        // Clearing first makes the page list hold only the pages built below, in this order.
        viewList.clear()

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        livePublicChatView = LivePublicScreenView(context)
        livePublicChatView?.setLayoutParams(layoutParams)
        livePublicChatView?.setChangerListener(object : LivePublicScreenView.ChangerListener {
            // Each new message is appended and the list is scrolled to its end.
            override fun onPublicMessage(data : ChatMessage){
                livePublicChatView?.setAdapterData(data)
                livePublicChatView?.scrollToBottom()
            }

            override fun onUnreadChanged(isLastVisibleItem: Boolean) {
                //当公屏不在最后一个Item时，提示有消息未读
                if(findViewById<ViewPager2>(ViewIds.viewPager).currentItem != 0 && !isLastVisibleItem){
                    findViewById<BGABadgeTextView>(ViewIds.publicChatText).showCirclePointBadge()
                }
            }

            override fun onAtMessage(data : ChatPublicAtMessage){
                livePublicChatView?.setAdapterData(data)
                livePublicChatView?.scrollToBottom()
            }
        })
        // The !! holds because the view was assigned just above, and this view becomes page 0,
        // which onUnreadChanged and switchUI treat as the public screen.
        viewList.add(livePublicChatView!!)


        // Page indices depend on this order: consumption is page 1 and popularity is page 2,
        // matching the indices in onClick and switchUI.
        if(LiveRoomManager.getInstance().isGuildRoom) {
            consumptionView = LiveTabRank(context)
            consumptionView?.setLayoutParams(layoutParams)
            viewList.add(consumptionView!!)

            popularityView = LiveTabRank(context)
            popularityView?.setLayoutParams(layoutParams)
            viewList.add(popularityView!!)
        }

        // Resets the shared tab position to page 0, where the pager starts.
        LiveRoomManager.getInstance().currTabPosition = 0

        val adapter: LiveTabAdapter = LiveTabAdapter()
        findViewById<ViewPager2>(ViewIds.viewPager).adapter = adapter
        // A limit equal to the page count keeps every page built while another page is shown; with
        // the three guild pages the limit is 3.
        findViewById<ViewPager2>(ViewIds.viewPager).offscreenPageLimit = viewList.size
        //添加页面改变的监听
        findViewById<ViewPager2>(ViewIds.viewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                switchUI(position)
            }
        })
        // The adapter gets this same viewList, so the page order equals the list order.
        adapter.setList(viewList)

        // The first child of ViewPager2 is its internal RecyclerView, and turning off its
        // overscroll removes the edge effect at the first and last pages.
        val viewPager2: View = findViewById<ViewPager2>(ViewIds.viewPager).getChildAt(0)
        if (viewPager2 is RecyclerView) {
            viewPager2.setOverScrollMode(OVER_SCROLL_NEVER)
        }
    }

    fun getPrivateChatView(): LivePublicScreenView? {
        return livePrivateChatView
    }

    fun getScreenView() : LivePublicScreenView? {
        return livePublicChatView
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // toLayout reads parent, which is only set once the view is attached, so it cannot run
        // from init.
        toLayout()
    }

    /**
     * A click only changes the pager's current item; the highlight and the listener call then come
     * from onPageSelected. Pages 1 and 2 exist only in guild rooms.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if(id != null && id == R.id.screenChatTab) {
            findViewById<ViewPager2>(ViewIds.viewPager)
                .setCurrentItem(0)
        }else if(id != null && id == R.id.privateChatFl) {
        }else if(id != null && id == R.id.consumptionTab) {
            findViewById<ViewPager2>(ViewIds.viewPager)
                .setCurrentItem(1)
        } else if(id != null && id == R.id.popularityTab) {
            findViewById<ViewPager2>(ViewIds.viewPager)
                .setCurrentItem(2)
        }

    }

    /**
     * Highlights the selected label and sends the listener a code that differs from the page
     * index: page 1 sends 2 and page 2 sends 3. Selecting a rank page makes it visible and calls
     * getData(true, n), where n is 2 for consumption and 1 for popularity.
     */
    fun switchUI(position: Int) {
        hideAll()
        LiveRoomManager.getInstance().currTabPosition = position
        val color: Int = ContextCompat.getColor(context, R.color.live_tab_text_color)
        when (position) {
            0 -> {
                listener?.onTabChanged(0)
                findViewById<BGABadgeTextView>(ViewIds.publicChatText).setTextColor(color)
                // Selecting the public screen clears the unread badge set by onUnreadChanged.
                findViewById<BGABadgeTextView>(ViewIds.publicChatText).hiddenBadge()
            }
            1 -> {
                listener?.onTabChanged(2)
                findViewById<BGABadgeTextView>(ViewIds.consumptionText).setTextColor(color)
                consumptionView?.setVisibility(View.VISIBLE)
                consumptionView?.getData(true, 2)
            }
            2 -> {
                listener?.onTabChanged(3)
                findViewById<BGABadgeTextView>(ViewIds.popularityText).setTextColor(color)
                popularityView?.setVisibility(View.VISIBLE)
                popularityView?.getData(true, 1)
            }
            else -> {}
        }
    }

    /**
     * Acts only in video rooms: it connects this view to all four parent edges, with a top offset
     * that clears the video area and a 58dp bottom margin, then shows the view. The parent must be
     * a ConstraintLayout, or the casts throw.
     */
    fun toLayout(){
        if(LiveRoomManager.getInstance().isVideoLive){
            // The !! requires roomInfo to be set in video rooms; the array is read before the
            // branch even though only the landscape case uses it.
            val pcResolutionArray : List<Int> = LiveRoomManager.getInstance().roomInfo!!.getPcResolutionArray()
            val set = ConstraintSet()
            set.clone(parent as ConstraintLayout)
            val top : Int
            if(!LiveAnchorPkManager.getInstance().isPkNone){
                val list = LiveConstance.Resolutions.getSmallResolution()
                // During PK the offset is status bar + 76dp + the video height + 48dp. For
                // example, with a screen width of 1080px and a list of 16 and 9, the video height
                // is 1080 * 9 / 16 = 607px after integer division. Multiplying before dividing
                // keeps that integer result accurate.
                top = DensityUtils.getStatusBarHeight(context) + DensityUtils.dp2px(76f)+ DensityUtils.screenWidth() * list[1] / list[0] + DensityUtils.dp2px(48f)
            }else{
                if(LiveRoomManager.getInstance().isHorizontalScreen){
                    // Landscape rooms work out the video height the same way from the room's PC
                    // resolution, but without the 48dp gap.
                    top = DensityUtils.getStatusBarHeight(context) + DensityUtils.dp2px(76f)+ DensityUtils.screenWidth() * (pcResolutionArray)[1] / (pcResolutionArray)[0] // pc使用的pcResolutionArray
                }else{
                    // Otherwise the tabs start 259dp (203 + 56) above the bottom of the screen,
                    // whatever the video size.
                    top = DensityUtils.getScreenHeight() - DensityUtils.dp2px(203f) - DensityUtils.dp2px(56f)
                }
            }
            // Only the TOP connection carries the computed offset; START and END use no margin.
            set.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, top)
            set.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
            set.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, DensityUtils.dp2px(58f))
            set.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
            set.applyTo(parent as ConstraintLayout)
            visibility = View.VISIBLE
        }
    }

}

/** The tab bar's public screen, as the room's fragment reads it. */
val LiveTabMain.screenView: LivePublicScreenView?
    get() = getScreenView()
