/*
 * Runs the guard-purchase tab of a live room: it loads the guard count and up to three price plans
 * from LiveApi, shows the plans in three selectable frames and lets a viewer buy the chosen plan
 * with diamonds. A successful price load fills priceGuards and preselects the middle frame. The
 * pay handler and joinGuard both look up the plan at selectedPlan - 1 in priceGuards. Results go
 * out through OnGuardListener and an EventBus DiamondBus event that carries the new diamond
 * balance. The room's own anchor gets no pay handler, and the button is dimmed once the prices
 * arrive.
 */
package com.live.voice_room.bussness.live.view.dialog.voice

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HFrameLayout
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.JoinGuard
import com.live.voice_room.bussness.live.data.bean.ListGuard
import com.live.voice_room.bussness.live.data.bean.PriceGuard
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.event.DiamondBus
import ff.setClickListener
import extension.setLimitText
import org.greenrobot.eventbus.EventBus
import com.hray.library.util.http.HttpObserver
import image.ImageLoader
import com.alibaba.fastjson.JSON
import we.ToastUtils
import nk.UserSession

class LiveVoiceTabGuardFragment : HFragment<HMvpPresenter<*>>() {

    /**
     * Callbacks to the host: onGuardCountChanged receives totalCount from the guard list request,
     * and onDismiss fires only after a join with subCode 1.
     */
    interface OnGuardListener {
        fun onGuardCountChanged(count: Int)
        fun onDismiss()
    }

    var listener: OnGuardListener? = null

    /**
     * Kept in step with which fl_pay frame is selected; the default of 2 matches the
     * selectSecondPlan call made after the prices load.
     */
    private var selectedPlan = 2 // 1-based index into priceGuards
    /**
     * Null until loadPriceGuards succeeds; while it is null, pay taps are ignored and joinGuard
     * returns at once.
     */
    private var priceGuards: List<PriceGuard?>? = null
    /**
     * Used to finish the success toast in joinGuard; it stays empty if room info was missing when
     * the view was built.
     */
    private var anchorName: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_live_voice_tab_guard

    override fun initView(view: View) {
        // Guard list
        requireView().findViewById<HTextView>(R.id.guardNumTv).setClickListener {
            LiveVoiceGuardListDialog.show(mContext)
        }

        // Helper
        requireView().findViewById<TextView>(R.id.helperView).setClickListener {
            LiveVoiceGuardHelperDialog.show(mContext)
        }

        // Anchor info
        bindAnchorInfo()

        // Plan selection
        requireView().findViewById<HFrameLayout>(R.id.fl_pay1).setClickListener {
            selectFirstPlan()
        }
        requireView().findViewById<HFrameLayout>(R.id.fl_pay2).setClickListener {
            selectSecondPlan()
        }
        requireView().findViewById<HFrameLayout>(R.id.fl_pay3).setClickListener {
            selectThirdPlan()
        }

        // Pay button, not clickable for the anchor of the room
        val isOwnRoom = LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.userId == UserSession.getUserId()
        if (!isOwnRoom) {
            requireView().findViewById<HTextView>(R.id.payBtn).setClickListener {
                if (UserSession.isJuvenileMode()) {
                    ToastUtils.show(getString(R.string.str_juvenile_use_restrict))
                    return@setClickListener
                }
                // Example: the selected plan costs 300 diamonds and the balance is 200, so the
                // user sees the toast and goes to recharge; with a balance of 300 or more,
                // joinGuard runs. A plan with no price counts as 0 and goes straight to joinGuard.
                val balance = UserSession.getDiamondBalance()
                val guards = priceGuards
                // Taps made before the prices have loaded do nothing.
                if (guards != null) {
                    if ((guards[selectedPlan - 1]?.discountDiamondNum ?: 0) > balance) {
                        ToastUtils.show(R.string.balance_not_enough)
                        RechargeMasonryNewActivity.start(mContext)
                    } else {
                        joinGuard()
                    }
                }
            }
        }

        // Load data
        loadGuardCount()
        loadPriceGuards()
    }

    override fun initData() {}

    private fun bindAnchorInfo() {
        if (LiveRoomManager.getInstance().roomInfo == null) return
        anchorName = LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.nickname ?: ""
        ImageLoader.loadImage(
            context,
            requireView().findViewById<ImageView>(R.id.iv_user_avatar),
            LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.headimgUrl
        )
        requireView().findViewById<TextView>(R.id.anchorNameTv).setLimitText(anchorName, 6)
    }

    /**
     * Each of the three select methods marks exactly one frame as selected and sets selectedPlan
     * to that frame's position in priceGuards.
     */
    private fun selectFirstPlan() {
        requireView().findViewById<HFrameLayout>(R.id.fl_pay1).isSelected = true
        requireView().findViewById<HFrameLayout>(R.id.fl_pay2).isSelected = false
        requireView().findViewById<HFrameLayout>(R.id.fl_pay3).isSelected = false
        selectedPlan = 1
        requireView().findViewById<HTextView>(R.id.tv_join_one).tag
    }

    private fun selectSecondPlan() {
        requireView().findViewById<HFrameLayout>(R.id.fl_pay1).isSelected = false
        requireView().findViewById<HFrameLayout>(R.id.fl_pay2).isSelected = true
        requireView().findViewById<HFrameLayout>(R.id.fl_pay3).isSelected = false
        selectedPlan = 2
        requireView().findViewById<HTextView>(R.id.tv_join_two).tag
    }

    private fun selectThirdPlan() {
        requireView().findViewById<HFrameLayout>(R.id.fl_pay1).isSelected = false
        requireView().findViewById<HFrameLayout>(R.id.fl_pay2).isSelected = false
        requireView().findViewById<HFrameLayout>(R.id.fl_pay3).isSelected = true
        selectedPlan = 3
        requireView().findViewById<HTextView>(R.id.tv_join_three).tag
    }

    private fun loadGuardCount() {
        // Only totalCount from the response is used; it is shown in guardNumTv and passed on to
        // the listener.
        LiveApi.instance.listGuard(LiveRoomManager.getInstance().roomId, 1, 1)
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<ListGuard>() {
                override fun onSuccess(noble: ListGuard) {
                    listener?.onGuardCountChanged(noble.totalCount)
                    requireView().findViewById<HTextView>(R.id.guardNumTv).text =
                        mContext.getString(R.string.guard_people, noble.totalCount)

                }

                // On failure the label shows 0 guards, but the listener is not told.
                override fun onError(e: HttpErrorException) {
                    requireView().findViewById<HTextView>(R.id.guardNumTv).text =
                        mContext.getString(R.string.guard_people, 0)

                }
            })
    }

    /**
     * Prices are fetched once, when the view is set up; each of the first three entries fills one
     * label, and any further entries are not shown.
     */
    private fun loadPriceGuards() {
        LiveApi.instance.priceGuard()
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<List<PriceGuard?>?>() {
                override fun onSuccess(data: List<PriceGuard?>?) {
                    val list = data ?: return
                    priceGuards = list
                    if ((priceGuards?.size ?: 0) > 0) {
                        // Integer division by 30 gives the month value for buildDurationText; for
                        // example, 180 gives 6 (half year) and anything under 30 gives 0 (week).
                        // The value is also stored in the label's tag.
                        val l = priceGuards!![0]!!.deadlineDuration / 30
                        requireView().findViewById<HTextView>(R.id.tv_join_one).apply {
                            // The label reads as price, then a slash, then the duration; for
                            // example, 300 with month 1 gives "300/" followed by the month string.
                            text = "${priceGuards!![0]!!.discountDiamondNum}/${
                                buildDurationText(l, false)
                            }"
                            tag = l
                        }
                    }
                    if ((priceGuards?.size ?: 0) > 1) {
                        val l = priceGuards!![1]!!.deadlineDuration / 30
                        requireView().findViewById<HTextView>(R.id.tv_join_two).apply {
                            text = "${priceGuards!![1]!!.discountDiamondNum}/${
                                buildDurationText(l, false)
                            }"
                            tag = l
                        }
                    }
                    if ((priceGuards?.size ?: 0) > 2) {
                        val l = priceGuards!![2]!!.deadlineDuration / 30
                        requireView().findViewById<HTextView>(R.id.tv_join_three).apply {
                            text = "${priceGuards!![2]!!.discountDiamondNum}/${
                                buildDurationText(l, false)
                            }"
                            tag = l
                        }
                    }
                    // Preselects the middle frame so the UI matches the default selectedPlan of 2.
                    selectSecondPlan()
                    val isOwnRoom =
                        LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.userId == UserSession.getUserId()
                    // The owner has no pay handler, so the button is only dimmed to show that it
                    // is inactive.
                    if (isOwnRoom) {
                        requireView().findViewById<HTextView>(R.id.payBtn).alpha = 0.3f
                    }
                }

                override fun onError(e: HttpErrorException) {
                    ToastUtils.show(e.message)
                }
            })
    }

    /**
     * Maps a month count to a label: 0 gives week, 1 gives month, 6 gives half plus year, 12 gives
     * year, and any other count gives the number plus the a and month strings (3 gives "3" + a +
     * month). showPrefixOne adds a leading "1" for 0 and 12, or the count plus a for 1; every
     * caller here passes false.
     */
    private fun buildDurationText(month: Int, showPrefixOne: Boolean): String {
        return if (month == 0) {
            if (showPrefixOne) "1" + mContext.getString(R.string.week) else mContext.getString(R.string.week)
        } else if (month == 1) {
            if (showPrefixOne) month.toString() + mContext.getString(R.string.a) + mContext.getString(
                R.string.month
            ) else mContext.getString(R.string.month)
        } else if (month == 6) {
            mContext.getString(R.string.half) + mContext.getString(R.string.year)
        } else if (month == 12) {
            if (showPrefixOne) "1" + mContext.getString(R.string.year) else mContext.getString(R.string.year)
        } else {
            month.toString() + mContext.getString(R.string.a) + mContext.getString(R.string.month)
        }
    }

    private fun joinGuard() {
        if (priceGuards == null) return
        // If the selected entry is missing, plan id 0 is sent.
        LiveApi.instance.joinGuard(
            LiveRoomManager.getInstance().roomId, priceGuards?.get(selectedPlan - 1)?.id ?: 0
        )
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<HttpResult<String?>>() {
                override fun onSuccess(joinGuard: HttpResult<String?>) {
                    val manager = LiveRoomManager.getInstance()
                    // If the room info is gone by the time the response arrives, nothing is
                    // updated or posted.
                    if (manager.roomInfo == null) return

                    // subCode 4 shows only the server message; it then falls into the else branch
                    // and returns without posting an event.
                    if (joinGuard.subCode == 4) {
                        ToastUtils.show(joinGuard.msg)
                    }

                    // The when block yields the event to post; any subCode other than 1 or 3
                    // returns before EventBus is reached.
                    val event = when (joinGuard.subCode) {
                        // Full success: the room is marked as guarded, the guardian countdown is
                        // ended, the host is asked to close, and obj is parsed as JoinGuard to
                        // update the cached balance.
                        1 -> {
                            ToastUtils.show(mContext.getString(R.string.join_guard_tips) + anchorName)
                            manager.roomInfo!!.roomGuardian = 1
                            manager.endGuardianCountTime()
                            listener?.onDismiss()
                            val data = JSON.parseObject(joinGuard.obj, JoinGuard::class.java)
                            manager.roomInfo!!.diamondAalance = data.diamondAalance
                            DiamondBus(data.diamondAalance)
                        }
                        // subCode 3 shows the server message and updates the balance, but it does
                        // not mark the room as guarded or close the dialog.
                        3 -> {
                            ToastUtils.show(joinGuard.msg)
                            val data = JSON.parseObject(joinGuard.obj, JoinGuard::class.java)
                            manager.roomInfo!!.diamondAalance = data.diamondAalance
                            DiamondBus(data.diamondAalance)
                        }
                        else -> return
                    }
                    // Lets other screens pick up the balance taken from the JoinGuard response.
                    EventBus.getDefault().post(event)
                }

                override fun onError(e: HttpErrorException) {
                    // Errors with code 1 are passed over silently; all other errors show their
                    // message.
                    if (e.code != 1) {
                        ToastUtils.show(e.message)
                    }
                }
            })
    }

}
