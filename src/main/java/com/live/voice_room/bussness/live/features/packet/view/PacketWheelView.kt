/*
 * Shows the user's openable red packets as an auto-looping banner with a page indicator and a
 * count badge, plus an optional lucky-goddess entry of type 3. Callers push counts through
 * showPacketList, which stores the gift and diamond counts, writes the badge text and rebuilds the
 * openable items (types 1 and 2) with at most 7 of them. Tapping an openable item asks the server
 * to open one packet; on success the matching count drops by one and the list is rebuilt, or, once
 * both counts reach zero, the openable items are cleared and the view may hide. addGoddess and
 * removeLuckyGoddess change the type-3 entry independently of the counts. Each change to
 * bannerItems is followed by updateAdapter, so the adapter and the indicator dot count follow the
 * list.
 */
package com.live.voice_room.bussness.live.features.packet.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.magic_indicator.FlowIndicator
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.features.packet.data.PacketApi
import com.live.voice_room.bussness.live.features.packet.data.bean.PacketOneResultBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener
import com.hray.library.util.http.HttpObserver
import packet.PacketBannerAdapter
import packet.PacketBannerItem
import com.fengyou.books.R.id as ViewIds
import nk.UserSession
import util.ClickGuard
import we.DensityUtils
import we.ToastUtils

/**
 * 轮播展示红包列表
 */
class PacketWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * 礼物红包剩余数量
     */
    private var giftRedPacketNum = 0

    /**
     * 钻石红包剩余数量
     */
    private var diamondRedPacketNum = 0

    /**
     * banner轮播数据
     */
    private val bannerItems: MutableList<PacketBannerItem> = mutableListOf()

    /**
     * The init block has to stay below the bannerItems declaration, because Kotlin runs
     * initializers in source order and initBanner hands that list to the adapter.
     */
    init {
        initBanner(context)
    }

    /**
     * Replaces all type 1 and 2 items with num new type-1 items, capped at 7: num 12 adds 7, num 3
     * adds 3, and zero or a negative num adds none. A type-3 item is kept, and the new items go
     * after it.
     */
    private fun getBannerImg(num: Int) {
        removePacket()
        val number = if (num > 7) {
            7
        } else {
            num
        }
        for (i in 0 until number) {
            // 类型 1 为可开启的红包
            bannerItems.add(PacketBannerItem(1))
        }
    }

    private fun initBanner(context: Context) {
        inflate(context, R.layout.live_packet_widget_packet_open, this)
        // The indicator count comes from the stored counts rather than the list size, so it can
        // have fewer dots than the banner has pages; positions at or past its count are ignored.
        findViewById<Banner<PacketBannerItem, PacketBannerAdapter>>(ViewIds.banner).isAutoLoop(true).addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (position < findViewById<FlowIndicator>(ViewIds.flowIndicator).count) {
                    findViewById<FlowIndicator>(ViewIds.flowIndicator).setSeletion(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The adapter is built from bannerItems, and later edits to the list reach it through
        // updateAdapter.
        findViewById<Banner<PacketBannerItem, PacketBannerAdapter>>(ViewIds.banner)?.setAdapter(PacketBannerAdapter(bannerItems))
        findViewById<Banner<PacketBannerItem, PacketBannerAdapter>>(ViewIds.banner).setOnBannerListener(object : OnBannerListener<PacketBannerItem> {
            override fun OnBannerClick(data: PacketBannerItem?, position: Int) {
                // A tap is dropped when the list is empty, when ClickGuard reports a fast repeat,
                // or when position is past the end of the list. Only types 1 and 2 open a packet,
                // so tapping the goddess item does nothing here.
                if (bannerItems.isEmpty()) {
                    return
                }
                if (ClickGuard.isFastClick()) {
                    return
                }
                if (bannerItems.size > position) {
                    when (bannerItems[position].type) {
                        // 1、2 为可开启的红包
                        1, 2 -> openPacket()
                    }
                }
            }
        })
    }

    /**
     * 点击开红包
     */
    private fun openPacket() {
        // The request is bound to a lifecycle through RxLifecycleUtils, and on error the exception
        // message is shown as a toast.
        PacketApi.getInstance()
            .openOnePacket(-1)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<PacketOneResultBean?>() {

                override fun onError(e: HttpErrorException?) {
                    ToastUtils.show(e?.message)
                }

                // The result type picks which count to lower, and neither count goes below zero.
                // Example: gift 2 and diamond 0 with a gift result leaves gift 1, so update
                // rebuilds one item. Gift 1 with a gift result leaves 0 and 0, so the badge shows
                // 0, the openable items are removed, and the view hides if no goddess item is
                // left.
                override fun onSuccess(bean: PacketOneResultBean?) {
                    // 更新底部轮播
                    if (bean!!.giftPacket()) {
                        if (giftRedPacketNum >= 1) {
                            giftRedPacketNum--
                        }
                    } else {
                        if (diamondRedPacketNum >= 1) {
                            diamondRedPacketNum--
                        }
                    }
                    if (giftRedPacketNum > 0 || diamondRedPacketNum > 0) {
                        update()
                    } else {
                        findViewById<HTextView>(ViewIds.tvPacketNum).text = "0"
                        removePacket(true)
                    }
                }
            })
    }

    /**
     * The iterator's remove lets items be dropped during the loop without a
     * ConcurrentModificationException, and updateAdapter runs after each removal. With needHide,
     * the view is hidden only if the list is then fully empty, goddess item included.
     */
    private fun removePacket(needHide: Boolean = false) {
        val iterator = bannerItems.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if ((item.type == 1) || item.type == 2) {
                iterator.remove()
                updateAdapter()
            }
        }
        if (needHide) {
            if (bannerItems.isEmpty()) {
                visibility = GONE
            }
        }
    }

    /**
     * Rebuilds the openable items for num and pushes the list to the adapter and indicator.
     */
    private fun showBanner(num: Int) {
        getBannerImg(num)
        updateAdapter()
    }

    /**
     * 恢复初始位置
     */
    private fun toLayout() {
        // The parent must be a ConstraintLayout or the casts throw, and this view needs an id for
        // the constraints. Its bottom is tied to the parent's bottom with a 196dp margin and its
        // end to the parent's end.
        val set = ConstraintSet()
        set.clone(parent as ConstraintLayout)
        set.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, if (LiveRoomManager.getInstance().isVideoLive()) DensityUtils.dp2px(196f) else DensityUtils.dp2px(196f))
        set.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.applyTo(parent as ConstraintLayout)
    }

    /**
     * 开启一个新红包后 更新底部轮播列表
     */
    private fun update() {
        // Hides the view when both counts are zero and the list is empty; otherwise showPacketList
        // runs again with the stored counts to rebuild the openable items.
        if (giftRedPacketNum <= 0 && diamondRedPacketNum <= 0 && bannerItems.size <= 0) {
            visibility = GONE
        } else {
            showPacketList(giftRedPacketNum, diamondRedPacketNum)
        }
    }

    private fun updateAdapter() {
        // The as? cast gives null when the banner or a PacketBannerAdapter is not found, and then
        // nothing is pushed, though the indicator is still recounted.
        val adapter = findViewById<Banner<PacketBannerItem, PacketBannerAdapter>>(ViewIds.banner)?.adapter as? PacketBannerAdapter
        adapter?.setDatas(bannerItems)
        // 更新indicator数量
        updateIndicator()
    }

    private fun updateIndicator() {
        var hasGoddess = false
        // The dot count is the combined count capped at 7, the same cap getBannerImg uses, plus
        // one when a type-3 item exists: gift 5 and diamond 4 give 7 dots, or 8 with the goddess.
        var realNum = giftRedPacketNum + diamondRedPacketNum
        if (realNum > 7) {
            realNum = 7
        }
        bannerItems.forEach {
            // 类型 3 为幸运女神
            if (it.type == 3) {
                hasGoddess = true
            }
        }
        findViewById<FlowIndicator>(ViewIds.flowIndicator).count =
            if (hasGoddess) {
                realNum + 1
            } else {
                realNum
            }
    }

    /**
     * 幸运女神
     */
    fun addGoddess(packWheel: PacketBannerItem) {
        // Ignored when no user is logged in. A hidden view is shown and anchored again first. If a
        // type-3 item is present, its image, type and title are overwritten from packWheel in
        // place; otherwise packWheel itself is appended.
        if (!UserSession.isLogin()) {
            return
        }
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            visibility = VISIBLE
            toLayout()
        }
        var exist = false
        bannerItems.forEach { it ->
            if (it.type == 3) {
                exist = true
                it.imageUrl = packWheel.imageUrl
                it.type = packWheel.type
                it.title = packWheel.title
            }
        }
        if (!exist) {
            bannerItems.add(packWheel)
        }
        updateAdapter()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Asks every ancestor not to intercept this gesture, so swipes on the banner stay with it
        // instead of being taken by a scrolling parent.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Tears down the banner, whose auto-loop was turned on in initBanner, when the view leaves
        // the window.
        findViewById<Banner<PacketBannerItem, PacketBannerAdapter>>(ViewIds.banner)?.destroy()
    }

    /**
     * Drops every type-3 item and refreshes after each removal; the view stays visible even if the
     * list ends up empty.
     */
    fun removeLuckyGoddess() {
        val iterator = bannerItems.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().type == 3) {
                iterator.remove()
                updateAdapter()
            }
        }
    }

    /**
     * 显示红包数量并更新轮播
     */
    fun showPacketList(giftRedPacketNum: Int, diamondRedPacketNum: Int) {
        // The parameters shadow the fields, so unqualified names are the incoming values. When
        // both counts are zero and the list is empty, nothing changes, not even the stored counts.
        // The badge shows the sum, or "99+" above 99: 60 plus 45 gives "99+", while the banner
        // gets 7 items because of the cap in getBannerImg. The update runs while holding the
        // view's own monitor.
        if ((visibility == View.GONE || visibility == View.INVISIBLE) && (giftRedPacketNum > 0 || diamondRedPacketNum > 0 || bannerItems.size > 0)) {
            visibility = VISIBLE
            toLayout()
        }
        // 更新数据
        synchronized(this) {
            if (giftRedPacketNum > 0 || diamondRedPacketNum > 0 || bannerItems.size > 0) {
                this.giftRedPacketNum = giftRedPacketNum
                this.diamondRedPacketNum = diamondRedPacketNum
                val allNum = giftRedPacketNum + diamondRedPacketNum
                if (allNum > 99) {
                    findViewById<HTextView>(ViewIds.tvPacketNum).text = "99+"
                } else {
                    findViewById<HTextView>(ViewIds.tvPacketNum).text = (allNum).toString()
                }
                // 更新轮播
                showBanner(this.giftRedPacketNum + this.diamondRedPacketNum)
            }
        }
    }
}
