/*
 * Shows a bottom popup that lists entries loaded page by page through the presenter, with row and
 * bottom buttons that depend on the current user's role. show() builds the popup. onCreate
 * registers the dialog on EventBus, creates and attaches the presenter, sets up the bottom button,
 * and wires the load listener and the row binder. Once the show animation starts, an auto refresh
 * makes the presenter load data, and the presenter reports back through the ShangMaiListView
 * methods setData, showEmptyView and onDismissDialog. A ShowLiveVoiceLianmaiListDialog event with
 * isClose true closes an open dialog, and dismiss unregisters it from EventBus.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.mvp.HMvpView
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.app.GenderUtil
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.presenter.LiveVoiceShangMaiListtPresenter
import com.live.voice_room.bussness.live.presenter.control.ILiveVoiceShangMaiListControl
import com.live.voice_room.bussness.live.view.widget.LiveMicroStateButton
import com.live.voice_room.common.widget.GenderAgeView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.lxj.xpopup.core.BottomPopupView
import nk.StringUtils
import nk.UserSession
import image.ImageLoader
import mvpview.ShangMaiListView
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import we.DensityUtils

/**
 * 上麦列表弹窗
 */
class LiveVoiceLianmaiListDialog(context: Context) : BottomPopupView(context), ShangMaiListView {
    companion object {
        /**
         * isDestroyOnDismiss(true) has XPopup tear the popup down after dismissal, so each call
         * shows a new instance whose onCreate runs again.
         */
        fun show(context: Context) {
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .asCustom(LiveVoiceLianmaiListDialog(context))
                .show()
        }
    }

    /**
     * Assigned in onCreate; any click or load before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: ILiveVoiceShangMaiListControl.ILiveVoiceShangMaiListPresenter
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_voice_lianmai_list
    }

    override fun onCreate() {
        super.onCreate()
        // Paired with the unregister in dismiss, so closeEvent is only delivered between these two
        // calls.
        EventBus.getDefault().register(this)
        presenter = LiveVoiceShangMaiListtPresenter()
        (presenter as LiveVoiceShangMaiListtPresenter).attachView(this as HMvpView)
        // The bottom button's state and listener are set once here from the role and linker state
        // at creation, and this class does not update them later.
        setBottomBtn()

        // The argument passed in by the refresh layout goes straight to presenter.loadData, whose
        // results come back through setData.
        refreshView.setOnLoadDataListener {
            presenter.loadData(it)
        }

        refreshView.setTDataManager(object : HRefreshRecyclerLayout.TDataManager<LiveMicroSortList.LiveMicroSort>() {
            override fun getItemLayoutId(): Int {
                return R.layout.item_live_room_voice_lianmai
            }

            override fun convert(helper: BaseViewHolder, item: LiveMicroSortList.LiveMicroSort) {
                // The second flag is true only when numId is non-zero and differs from userId,
                // e.g. userId 100 and numId 888 give true, while numId 0 gives false.
                helper.getView<RedNameTextView>(R.id.userNameTv).setRedName(item.nickname, item.userId != item.numId && item.numId != 0L)
                ImageLoader.loadImage(this@LiveVoiceLianmaiListDialog.context, helper.getView<ImageView>(R.id.userHeaderImg),
                    StringUtils.formatUrl(item.headimgUrl))
                helper.getView<GenderAgeView>(R.id.genderAgeView).setGenderAndAge(GenderUtil.isMale(item.sex), item.age)

                val btnRight: LiveMicroStateButton = helper.getView(R.id.rightBtn)
                val btnLeft: LiveMicroStateButton = helper.getView(R.id.leftBtn)

                // An anchor or manager gets accept (state 13) on the right and remove (state 12)
                // on the left for every entry in the list.
                if (LiveRoomManager.getInstance().isAnchorOrManager()) {
                    btnRight.setState(13)
                    btnRight.setOnClickListener {
                        presenter.agreeLianmai(item)
                    }
                    // Visibility is set in both role branches because row views are reused, so one
                    // row's settings must not carry over to the next.
                    btnLeft.visibility = View.VISIBLE
                    btnLeft.setState(12)
                    btnLeft.setOnClickListener {
                        presenter.dismissLianmai(item)
                    }
                } else {
                    btnLeft.visibility = View.GONE
                    // For other users, only the row whose userId matches the session user shows
                    // the right button, in state 9 and with no click listener set here.
                    if (item.userId == UserSession.getUserId()) {
                        btnRight.visibility = View.VISIBLE
                        btnRight.setState(9)
                    } else {
                        btnRight.visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun doShowAnimation() {
        super.doShowAnimation()
        // The first load runs when the popup appears rather than in onCreate, and it runs again on
        // every show.
        refreshView.autoRefreshLayout()
    }

    override fun dismiss() {
        super.dismiss()
        // Unregisters after the parent dismiss runs, which matches the registration in onCreate.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeEvent(data: ShowLiveVoiceLianmaiListDialog) {
        // The isShown check ignores events while the popup is not visible, and an event with
        // isClose false never closes it.
        if (isShown && data.isClose) {
            dismiss()
        }
    }

    private fun setBottomBtn() {
        // Sets a 24dp corner radius, converted to pixels.
        findViewById<LiveMicroStateButton>(R.id.bottomBtn).radius = DensityUtils.dp2px(24f)
        // Anchors and managers return early, so the linker state is never checked for them.
        if (LiveRoomManager.getInstance().isAnchorOrManager()) {
            findViewById<LiveMicroStateButton>(R.id.bottomBtn).setState(10)
            findViewById<LiveMicroStateButton>(R.id.bottomBtn).setOnClickListener {
                presenter.openLianmai()
            }
            return
        }
        // Linker states other than 0, 1 and 3 match no branch, so the button keeps its layout
        // default and gets no listener.
        when (LiveVoiceLinkerManager.getInstance().getLinkerState()) {
            0 -> {
                findViewById<LiveMicroStateButton>(R.id.bottomBtn).setState(11)
                findViewById<LiveMicroStateButton>(R.id.bottomBtn).setOnClickListener {
                    presenter.applyLianmai()
                }
            }
            1 -> {
                findViewById<LiveMicroStateButton>(R.id.bottomBtn).setState(14)
                findViewById<LiveMicroStateButton>(R.id.bottomBtn).setOnClickListener {
                    presenter.cancelApplyLianmai()
                }
            }
            3 -> {
                findViewById<LiveMicroStateButton>(R.id.bottomBtn).setState(0)
                findViewById<LiveMicroStateButton>(R.id.bottomBtn).setOnClickListener {
                    presenter.finishLianmai()
                }
            }
        }
    }

    //实现view
    override val titleTv: TextView
        get() = findViewById(R.id.titleNumTv)
    /**
     * Both view getters call findViewById on each access and cache nothing.
     */
    override val refreshView: HRefreshRecyclerLayout
        get() = findViewById(R.id.refreshRecyclerLayout)

    /**
     * A refresh replaces the whole list, and a later page is appended to the end.
     */
    override fun setData(isRefresh: Boolean, data: LiveMicroSortList) {
        if (isRefresh) {
            refreshView.getAdapter().setList(data.result)
        } else {
            refreshView.getAdapter().addData(data.result)
        }
    }

    override fun showEmptyView(isShow: Boolean) {
        // Together with the next line, isShow true sets state 3 and makes the view visible, and
        // false leaves it GONE.
        if (isShow) findViewById<ViewState>(R.id.emptyView).setState(3) else findViewById<ViewState>(R.id.emptyView).visibility = View.GONE
        findViewById<ViewState>(R.id.emptyView).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Lets the presenter close the dialog.
     */
    override fun onDismissDialog() {
        dismiss()
    }

    /**
     * EventBus payload, and only isClose true closes the dialog.
     */
    data class ShowLiveVoiceLianmaiListDialog(val isClose: Boolean)
}
