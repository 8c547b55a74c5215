/*
 * Shows a panel for picking a receiver on the room's mic and sending them a gift in a chosen
 * quantity. showSaveView is the entry point: it stores the preselected receiver id, rebuilds the
 * receiver list from the room anchor and mic linkers, and requests the gift list. The receiver
 * adapter and handleUserList share currSelectUserId and the userSelect flags, and
 * getGiftReceiverUser reads those flags back when a send is pressed. The quantity popup writes
 * giftNumber straight into the gift bean, and sendSaveGift reads it from there to check the
 * balance and build the request.
 */
package com.live.voice_room.bussness.live.features.joke.view

import nk.StringUtils
import nk.UserSession
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.bean.GiftNumberVo
import com.live.voice_room.bussness.live.features.joke.data.JokeApi
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeGiftBean
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import we.DensityUtils
import we.ToastUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver
import ff.ViewClickUtil

class JokeSaveView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attributeSet, defStyle) {

    /**
     * Invoked after the back button has already hidden the panel.
     */
    var backListener: (() -> Unit)? = null
    var sendSaveGiftListener: (() -> Unit)? = null

    //默认选中用户id
    private var currSelectUserId = 0L

    private var userAdapter: BaseQuickAdapter<JokeSaveUserBean, BaseViewHolder>? = null
    private var saveGiftAdapter: BaseQuickAdapter<JokeGiftBean, BaseViewHolder>? = null

    /**
     * 当前房间麦上用户数据
     */
    private val userList = mutableListOf<JokeSaveUserBean>()

    /**
     * 献祭礼物数据
     */
    private val giftList = mutableListOf<JokeGiftBean>()

    /**
     * userSelect is mutable so a click can flip it in place; the click handler keeps at most one
     * entry true.
     */
    data class JokeSaveUserBean(val userId: Long, val userIcon: String, var userSelect: Boolean)

    /**
     * The layout must be inflated before any findViewById below; after that, every change in the
     * mic linkers rebuilds the receiver list.
     */
    init {
        inflate(context, R.layout.live_joke_view_save, this)
        ViewClickUtil.scalePress(findViewById<ImageView>(R.id.backBtn), 0.84F, 200)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            visibility = GONE
            backListener?.invoke()
        }
        initAdapter()

        LiveVoiceLinkerManager.getInstance().setOnGiftLinkerChangerListener(object : LiveVoiceLinkerManager.OnLinkerChangeListener {
            override fun onLinkerChanged() {
                handleUserList()
            }
        })
    }

    private fun initAdapter() {
        val userList = findViewById<RecyclerView>(R.id.rvUserList)
        userAdapter = object : BaseQuickAdapter<JokeSaveUserBean, BaseViewHolder>(R.layout.live_joke_view_save_item_user) {
            override fun convert(holder: BaseViewHolder, item: JokeSaveUserBean) {
                ImageLoader.loadAvatar(context, holder.getView(R.id.userImg), item.userIcon)
                holder.setVisible(R.id.checkBgView, item.userSelect)
                // Tapping your own avatar only shows a toast. Tapping another user clears every
                // flag, records that id and redraws; tapping the user who is already selected does
                // nothing, so a selection can't be cleared by tapping.
                holder.getView<View>(R.id.rootView).setOnClickListener {
                    if (item.userId == UserSession.getUserId()) {
                        ToastUtils.show(R.string.can_not_give_myself)
                        return@setOnClickListener
                    }

                    if (!item.userSelect) {
                        userAdapter?.data!!.forEach {
                            it.userSelect = false
                        }

                        currSelectUserId = item.userId
                        item.userSelect = true
                        userAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        userList.adapter = userAdapter

        val giftList = findViewById<RecyclerView>(R.id.rvGiftList)
        saveGiftAdapter =
            object : BaseQuickAdapter<JokeGiftBean, BaseViewHolder>(R.layout.live_joke_view_save_item_gift) {
                override fun convert(holder: BaseViewHolder, item: JokeGiftBean) {
                    ImageLoader.loadImage(context, holder.getView(R.id.giftImg), item.iconUrl)
                    holder.setText(R.id.giftNameTv, item.giftName)
                    holder.setText(R.id.giftDiamondTv, StringUtils.formatNumber(item.diamondNum))
                    val numTv = holder.getView<TextView>(R.id.numTv)
                    ViewClickUtil.applyFont(holder.getView<TextView>(R.id.giftDiamondTv), context.assets)
                    ViewClickUtil.applyFont(numTv, context.assets)

                    // Sending is blocked while juvenile mode is on.
                    ViewClickUtil.setClickListener(holder.getView<View>(R.id.sendTv)) {
                        if (UserSession.isJuvenileMode()) {
                            ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
                        } else {
                            sendSaveGift(item)
                        }
                    }

                    // giftNumber lives on the bean, so the quantity chosen in the popup stays with
                    // that gift across rebinds.
                    numTv.text = item.giftNumber.toString()
                    val downImg = holder.getView<View>(R.id.downImg)
                    // The arrow turns 180→360 when the popup opens and 0→180 when it closes.
                    numTv.setOnClickListener { v ->
                        setImgRotate(downImg, 180F, 360F)
                        showZeroNumberDialog(downImg, numTv, item)
                    }
                }
            }
        giftList.adapter = saveGiftAdapter
    }


    /**
     * 请求礼物业务
     */
    private fun getGiftImgList() {
        JokeApi.getInstance().jokeGiftList(2)
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<List<JokeGiftBean>>() {
                override fun onError(e: HttpErrorException?) {

                }

                override fun onSuccess(data: List<JokeGiftBean>?) {
                    // The list is only replaced when the response has items, so an empty or null
                    // result keeps the gifts already shown.
                    if (data?.isNotEmpty() == true) {
                        giftList.clear()
                        giftList.addAll(data)
                        saveGiftAdapter?.setList(giftList)
                    }
                }
            })
    }

    /**
     * 处理用户数据
     */
    private fun handleUserList() {
        // The anchor comes first, then the linkers, and the current user is skipped in both. If
        // the room has no anchor info, the block below is skipped, which leaves userList empty and
        // the adapter untouched.
        val anchorList = LiveVoiceLinkerManager.getInstance().linerList
        userList.clear()
        LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.let { anchor ->
            if (anchor.userId != UserSession.getUserId()) userList.add(JokeSaveUserBean(anchor.userId, anchor.headimgUrl, false))
            for (it in anchorList) {
                if (it.userId != UserSession.getUserId()) userList.add(JokeSaveUserBean(it.userId, it.headimgUrl, false))
            }

            // This restores the selection after a rebuild. For example, with currSelectUserId 1001
            // only user 1001 is flagged; if that user left the mic, nobody is.
            userList.forEach {
                it.userSelect = (it.userId == currSelectUserId) && currSelectUserId != UserSession.getUserId()
            }

            val recyclerView = findViewById<RecyclerView>(R.id.rvUserList)
            // A fresh horizontal layout manager is set on each rebuild, and the first item
            // decoration is removed if there is one.
            if (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            userAdapter?.setList(userList)
            showUserEmpty(userList.isEmpty())
        }
    }

    /**
     * 获取赠送给谁
     */
    private fun getGiftReceiverUser(): Long {
        // Returns the first flagged user, or 0 when nobody is selected.
        userList.forEach {
            if (it.userSelect) return it.userId
        }
        return 0L
    }

    /**
     * 给目标用户赠送指定礼物
     */
    private fun sendSaveGift(bean: JokeGiftBean) {
        var str = 0
        // The cost is the unit price times the quantity. For example, 20 diamonds × 66 = 1320 must
        // not exceed the balance, or a toast reports that diamonds are short.
        if (UserSession.getDiamondBalance() < bean.diamondNum * bean.giftNumber) {
            str = R.string.diamond_not_enough
        } else {
            val userId = getGiftReceiverUser()
            // Only a positive id counts as a selected receiver. With 0, a toast asks the user to
            // pick one.
            if (userId > 0) {
                // JokeSaveObserver gets the gift and this view to handle the result. The return
                // skips the toast below, which is only for the two failure branches.
                JokeApi.getInstance().sendJokeSave(userId, bean.giftId, bean.giftNumber, LiveRoomManager.getInstance().roomId, LiveAnchorPkManager.getInstance().currPkState)
                    ?.`as`(RxLifecycleUtils.bindLifecycle())
                    ?.subscribe(JokeSaveObserver(bean, this))
                return
            } else {
                str = R.string.joke_select_hero_anchor
            }
        }
        ToastUtils.show(str)
    }

    private fun setImgRotate(view: View, start: Float, end: Float) {
        // The rotation runs for 200 ms and starts from the given angle each time.
        val animator = ObjectAnimator.ofFloat(view, "rotation", start, end)
        animator.duration = 200
        animator.start()
    }

    /**
     * 显示献祭面板
     */
    fun showSaveView(currSelectUserId: Long = 0L) {
        // The id is stored before handleUserList runs because that method uses it to mark the
        // selection. The default 0 leaves nobody preselected.
        visibility = VISIBLE
        this.currSelectUserId = currSelectUserId
        handleUserList()
        getGiftImgList()
    }

    /**
     * 未上麦提示
     */
    private fun showUserEmpty(show: Boolean) {
        // Exactly one of the tip and the list is visible at a time.
        if (show) {
            findViewById<TextView>(R.id.tvUserEmptyTips).visibility = VISIBLE
            findViewById<RecyclerView>(R.id.rvUserList).visibility = GONE
        } else {
            findViewById<TextView>(R.id.tvUserEmptyTips).visibility = GONE
            findViewById<RecyclerView>(R.id.rvUserList).visibility = VISIBLE
        }
    }
    private fun showZeroNumberDialog( rotateView:View ,numTv: View, item: JokeGiftBean) {
        // These are the fixed quantity choices. The popup height grows with their count: 4dp + 8 ×
        // 30dp = 244dp, and the width is 58dp.
        val mList = listOf(GiftNumberVo(1), GiftNumberVo (10), GiftNumberVo (66), GiftNumberVo(188), GiftNumberVo(520),
            GiftNumberVo(1314), GiftNumberVo(3344), GiftNumberVo(8888))


        val pop = PopupWindow(
            LayoutInflater.from(context).inflate(R.layout.live_joke_save_number_dialog, null,false),
            DensityUtils.dp2px(58F), DensityUtils.dp2px(4F)+mList.size * DensityUtils.dp2px(30F)
        )
        // With outside touch and focus both on, a tap outside the popup dismisses it.
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        val recyclerView = pop.contentView.findViewById<View>(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        val numberAdapter = NumberAdapter(mList)
        // The chosen quantity is written into the bound gift bean, and the whole gift list is
        // redrawn so numTv shows it and the next send uses it.
        numberAdapter.setOnItemClickListener { adapter, v, i ->
            item.giftNumber = (adapter.data[i] as GiftNumberVo).num
            pop.dismiss()
            saveGiftAdapter?.notifyDataSetChanged()
        }
        recyclerView.adapter = numberAdapter
        numberAdapter.setList(mList)

        // Each way of closing turns the arrow back to its resting angle.
        pop.setOnDismissListener {
            setImgRotate(rotateView, 0F, 180F)
        }

        // The popup is anchored to the quantity text and shifted up by 4dp.
        pop.showAsDropDown(numTv, 0, -DensityUtils.dp2px(4F), Gravity.TOP or Gravity.CENTER_HORIZONTAL)

    }
}
