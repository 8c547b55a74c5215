/*
 * Shows a two-column grid of live voice rooms under a collapsing header that holds banners, a rank
 * view and a sign-in entry. The room list loads on view creation, on resume when visible, on
 * refreshCurrentPage, on pull-to-refresh and on a 300-second timer, always starting from page 1,
 * while load-more fetches the page held in pageNum. roomList is the one backing list, read by both
 * the adapter and the grid's span lookup. Sign-in state arrives as sticky SignVo events;
 * requestSign posts those same events, so signEvent updates signInfo and picks which sign view to
 * show.
 */
package com.live.voice_room.main.view.fragment

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.google.android.material.appbar.AppBarLayout
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshLayout
import com.hray.library.widget.shape.widget.HTextView
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomList
import com.live.voice_room.common.widget.CommonBanner
import com.live.voice_room.main.data.bean.BannerBean
import com.live.voice_room.main.data.bean.SignVo
import com.live.voice_room.main.view.activity.AttentionLiveActivity
import com.live.voice_room.main.view.activity.SearchActivity
import com.live.voice_room.main.view.dialog.SignAwardDialog
import com.live.voice_room.main.widget.MainBannerView
import com.live.voice_room.main.widget.MainRankNewView
import ff.ViewClickUtil
import gk.ApiClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.TimeUnit
import nk.FeedbackHelper
import nk.StringUtils
import nk.UserSession
import io.reactivex.Observable
import org.greenrobot.eventbus.ThreadMode
import org.libpag.PAGFile
import org.libpag.PAGView
import com.fengyou.books.R.id as ViewIds
import io.reactivex.disposables.Disposable
import util.ClickGuard
import we.DensityUtils
import we.ToastUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver

/**
 * Registers itself with EventBus in initView and unregisters in onDestroy; it also handles clicks
 * for the header icons.
 */
class MainVoiceListFragment : HFragment<HMvpPresenter<*>>(), View.OnClickListener {

    /**
     * Latest SignVo received by signEvent; hasGet == 1 makes a sign click call requestSign, and
     * taskId is sent with that request.
     */
    private var signInfo: SignVo? = null

    private var roomAdapter: RoomAdapter? = null

    /**
     * Sent as the second argument of every getLiveInfo call and never changes.
     */
    private val roomType = 0
    /**
     * The periodic reload subscription; disposed in onPause and before each new timer starts.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Time in milliseconds of the last accepted scrollToTop, used for the one-second throttle.
     */
    private var lastScrollTime = 0L
    private var signBanner: BannerBean? = null

    /**
     * 设置轮播图第一个房间的id
     */
    private fun setFirstRoomId2(roomId: Long) {
        // requireView throws IllegalStateException when the fragment has no view, so callers must
        // run while the view exists.
        requireView().findViewById<MainBannerView>(ViewIds.mainBannerView).firstRoomId = roomId
    }

    /**
     * 设置状态布局
     */
    private fun setStateViewLoading(isLoading: Boolean) {
        // Called with true only for error code 2 in loadRooms, and with false on every successful
        // room load.
        if (isLoading) {
            requireView().findViewById<ViewState>(ViewIds.viewState).setState(3)
        } else {
            requireView().findViewById<ViewState>(ViewIds.viewState).visibility = View.GONE
        }
    }

    /**
     * Removes from existingRooms every room whose id also appears in newRooms, so a loaded page
     * replaces older copies. Example: existing [A,B,C] and new [B,D] removes B at index 1, then
     * loadRooms appends to give [A,C,B,D].
     */
    private fun removeExistingRooms(
        existingRooms: MutableList<LiveRoomList.Result>,
        newRooms: List<LiveRoomList.Result>
    ) {
        val iterator = existingRooms.iterator()
        while (iterator.hasNext()) {
            val existingRoom = iterator.next()
            for (newRoom in newRooms) {
                if (existingRoom.id == newRoom.id) {
                    // The index is taken before the removal so notifyItemRemoved gets the position
                    // the item held.
                    val start = existingRooms.indexOf(existingRoom)
                    iterator.remove()
                    roomAdapter?.notifyItemRemoved(start)
                }
            }
        }
    }


    /**
     * 更新签到View
     */
    fun updateSignView(visible: Boolean, isBox: Boolean = false) {
        if (visible) {
            if (isBox) {
                // Clearing the container removes the PAGView added by playSignAnimation, so the
                // animation leaves the hierarchy.
                view?.findViewById<FrameLayout>(ViewIds.signView)?.removeAllViews()
                view?.findViewById<FrameLayout>(ViewIds.signView)?.visibility = View.GONE

                view?.findViewById<ImageView>(ViewIds.signImg)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(ViewIds.signImg)
                    ?.setImageResource(R.mipmap.ic_sign)
            } else {
                view?.findViewById<ImageView>(ViewIds.signImg)?.visibility = View.GONE

                view?.findViewById<FrameLayout>(ViewIds.signView)?.visibility = View.VISIBLE
                playSignAnimation()
            }
        } else {
            view?.findViewById<FrameLayout>(ViewIds.signView)?.visibility = View.GONE
            view?.findViewById<ImageView>(ViewIds.signImg)?.visibility = View.GONE
        }
    }

    /**
     * With no taskId, no request is sent. The results reach the sign views only through the sticky
     * SignVo post, which this fragment also receives in signEvent.
     */
    private fun requestSign() {
        if (signInfo?.taskId.isNullOrEmpty()) return
        ApiClient.getInstance().signIn(signInfo?.taskId).`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<SignVo?>(HttpObserver.ApiObserverOptions()) {
                override fun onError(e: HttpErrorException?) {
                    // Codes 3 and 4 still hand on a fresh SignVo through EventBus.getDefault().postSticky, like onSuccess
                    // does with the server result; other failures do nothing.
                    if (e?.code == 3 || e?.code == 4) {
                        val sign = SignVo()
                        EventBus.getDefault().postSticky(sign)
                    }
                }

                override fun onSuccess(signVo: SignVo?) {
                    //先通知其他界面签到成功
                    EventBus.getDefault().postSticky(signVo)
                    // A null response or a diamondFun of 0 or less skips the award dialog; the
                    // dialog is given the signInfo field, not the response.
                    if ((signVo?.diamondFun ?: 0) > 0) {
                        SignAwardDialog.launch(context, signInfo)
                    }
                }

            })
    }


    /**
     * 播放签到动画
     */
    private fun playSignAnimation() {
        // Clearing first keeps repeated calls from stacking PAGViews in the container.
        // Int.MAX_VALUE repeats make the asset loop for as long as the view lives.
        val viewGroup = requireView().findViewById<FrameLayout>(ViewIds.signView)
        viewGroup.removeAllViews()
        val pagView = PAGView(context)
        pagView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        viewGroup.addView(pagView)
        pagView.composition = PAGFile.Load(context?.assets, "pag/pag_sign_box.pag")
        pagView.setRepeatCount(Int.MAX_VALUE)
        pagView.play()
    }


    override fun getLayoutId(): Int {
        return R.layout.main_fragment_voice_list
    }


    override fun onPause() {
        super.onPause()
        // Stops the periodic reload; onResume starts it again when the fragment is visible.
        timerDisposable?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // The reload and timer start only when the fragment is visible. The juvenile-mode toggle
        // below runs on every resume, so a change made in JuvenileModeActivity shows on return.
        if (isFragmentVisible()) {
            loadHomeData()
            startRefreshTimer()
        }
        if (UserSession.isJuvenileMode()) {
            requireView().findViewById<AppCompatTextView>(ViewIds.topTitleTv).visibility = View.GONE
            requireView().findViewById<HTextView>(ViewIds.juvenileTv).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.topTitleTv).visibility = View.VISIBLE
            requireView().findViewById<HTextView>(ViewIds.juvenileTv).visibility = View.GONE
        }
    }

    override fun refreshCurrentPage() {
        // Unlike onResume, this reloads and restarts the timer without checking visibility.
        loadHomeData()
        startRefreshTimer()
    }


    override fun initData() {

    }

    override fun initView(view: View) {
        // EventBus throws when the same subscriber registers twice, and this guard prevents that
        // when the view is recreated. Because signEvent is sticky, registering delivers the last
        // posted SignVo at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Top padding equal to the status bar height keeps the top bar content below the status
        // bar.
        requireView().findViewById<ConstraintLayout>(ViewIds.topBarLayout).setPaddingRelative(
            0,
            DensityUtils.getStatusBarHeight(
                getHostContext()
            ), 0, 0
        )

        ViewClickUtil.setClickListener(requireView().findViewById<ImageView>(ViewIds.searchImg), this)  //搜索
        ViewClickUtil.setClickListener(requireView().findViewById<ImageView>(ViewIds.starImg), this)  //收藏
        ViewClickUtil.setClickListener(requireView().findViewById<ImageView>(ViewIds.signImg), this)   //签到
        ViewClickUtil.setClickListener(requireView().findViewById<FrameLayout>(ViewIds.signView), this)    //签到动画
        ViewClickUtil.setClickListener(requireView().findViewById<HTextView>(ViewIds.juvenileTv), this) //未成年模式
        val bannerView = requireView().findViewById<CommonBanner>(ViewIds.commonBanner)
        bannerView.scaleType = ImageView.ScaleType.FIT_CENTER
        bannerView.getData(4)
        bannerView.setOnBannerClickListener(object : CommonBanner.OnBannerClickListener {
            override fun onBannerClick(bannerData: BannerBean) {
                // Banner taps are ignored when the user is not logged in.
                if (!UserSession.isLogin()) {
                    return
                }
                FeedbackHelper.openUrl(
                    getHostContext(),
                    bannerData.linkUrl,
                )
            }
        })

        val mGridLayoutManager = GridLayoutManager(
            getHostContext(), 2
        )
        // Must agree with RoomAdapter.getItemViewType: roomAttribution 1 takes one of the two
        // columns and any other value takes the full row. Example: attributions [1,1,2] put the
        // first two rooms side by side and the third alone on the next row.
        mGridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (roomList[position].roomAttribution == 1) 1 else 2
            }
        })
        roomAdapter = RoomAdapter()

        requireView().findViewById<RecyclerView>(ViewIds.mRoomRv).layoutManager = mGridLayoutManager
        requireView().findViewById<RecyclerView>(ViewIds.mRoomRv).adapter = roomAdapter

        // Pull-to-refresh reloads the whole header plus page 1, while load-more asks only for the
        // page in pageNum.
        requireView().findViewById<HRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener(object :
            HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadHomeData()
            }

            override fun onLoadMore() {
                loadMoreRooms()
            }
        })
        loadHomeData()
    }

    /**
     * Returns early when there is no view. Taps less than 1000 ms after the last accepted one are
     * ignored; otherwise the list jumps to its first item and the header is expanded again.
     */
    override fun scrollToTop() {
        if (view?.findViewById<AppBarLayout>(ViewIds.appBarLayout) == null) return
        if (System.currentTimeMillis() - lastScrollTime < 1000) {
            //1秒内不重复触发
            return
        }
        lastScrollTime = System.currentTimeMillis()
        if (roomAdapter != null && roomAdapter!!.itemCount > 0) {
            requireView().findViewById<RecyclerView>(ViewIds.mRoomRv).scrollToPosition(0)
        }
        //回滚顶部
        val appBarLayout = requireView().findViewById<AppBarLayout>(ViewIds.appBarLayout)
        // The cast requires the AppBarLayout's parent to be a CoordinatorLayout; any other parent
        // throws ClassCastException.
        val behavior =
            (appBarLayout?.layoutParams as CoordinatorLayout.LayoutParams).behavior
        if (behavior is AppBarLayout.Behavior) {
            val topAndBottomOffset = behavior.topAndBottomOffset
            // A non-zero offset means the header is partly collapsed; the offset is reset to 0 and
            // the bar is expanded with animation.
            if (topAndBottomOffset != 0) {
                behavior.setTopAndBottomOffset(0)
                appBarLayout?.setExpanded(true, true)
            }
        }

    }

    override fun onClick(view: View?) {
        // Sign clicks need a login. When hasGet is 1 the sign request is sent; otherwise the
        // signBanner link is opened, and an empty link does nothing.
        if (view?.id == R.id.signView || view?.id == R.id.signImg) {
            //签到
            if (!UserSession.checkLogin()) return

            if (signInfo?.hasGet == 1) {
                //签到
                requestSign()
            } else {
                if (signBanner?.linkUrl.isNullOrEmpty()) return
                var linkUrl = signBanner?.linkUrl
                // replace is case-sensitive, so both spellings are handled. Example:
                // "page?userId=*" with user id 42 becomes "page?userId=42".
                if (linkUrl?.contains("userid=*") == true) {
                    linkUrl = linkUrl?.replace("userid=*", "userid=${UserSession.getUserId()}")
                }
                if (linkUrl?.contains("userId=*") == true) {
                    linkUrl = linkUrl?.replace("userId=*", "userId=${UserSession.getUserId()}")
                }
                if (signBanner?.transferType == 2) {
                    // Only links starting with "http", which includes "https", go to an external
                    // ACTION_VIEW intent; others with transferType 2 are dropped.
                    if (linkUrl?.startsWith("http") != true) return
                    val webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(linkUrl)
                    )
                    startActivity(webIntent)
                } else {
                    FeedbackHelper.openUrl(
                        getHostContext(),
                        linkUrl,
                    )
                }
            }
        } else if (view?.id == R.id.juvenileTv) {
            JuvenileModeActivity.start(getHostContext())
        } else if (view?.id == R.id.starImg) {
            if (!UserSession.checkLogin()) return
            AttentionLiveActivity.start(getHostContext())
        } else if (view?.id == R.id.searchImg) {
            if (!UserSession.checkLogin()) return
            SearchActivity.start(getHostContext())
        }
    }

    fun onLoadHook() {
        // Uses view?., so this does nothing when the fragment has no view.
        view?.findViewById<MainRankNewView>(ViewIds.rankView)?.getRank(MainBannerView.headerVoiceType)
    }

    /**
     * Disposing first keeps a single timer alive, even when onResume and refreshCurrentPage both start one.
     */
    private fun startRefreshTimer() {
        timerDisposable?.dispose()
        // interval emits first after 300 seconds and then every 300 seconds. Ticks while the
        // fragment is hidden are skipped rather than queued.
        timerDisposable =
            Observable.interval(300L, TimeUnit.SECONDS).compose(RxLifecycleUtils.applySchedulers())
                .`as`(RxLifecycleUtils.bindLifecycle())
                .subscribe {
                    if (isFragmentVisible()) {
                        loadHomeData()
                    }
                }
    }

    /**
     * Refreshes both banners, the rank view and page 1 of the rooms together. requireView makes
     * this throw if called without a view.
     */
    private fun loadHomeData() {
        requireView().findViewById<MainBannerView>(ViewIds.mainBannerView)
            .getBannerData(2)
        requireView().findViewById<CommonBanner>(ViewIds.commonBanner).getData(4)
        onLoadHook()
        loadRooms(true)
    }

    /**
     * Next page for load-more: set to 2 after a refresh succeeds and raised by one after each
     * load-more succeeds. Errors leave it unchanged, so a retry asks for the same page.
     */
    private var pageNum = 1
    /**
     * Also the threshold for load-more: a page shorter than this counts as the last one.
     */
    private val pageSize = 30
    /**
     * Shared backing list for RoomAdapter and the span lookup, so the adapter must be notified
     * after every change to it.
     */
    private val roomList = ArrayList<LiveRoomList.Result>()
    private fun loadMoreRooms() {
        loadRooms(false)
    }

    private fun loadRooms(refresh: Boolean) {
        // A refresh always asks for page 1 whatever pageNum holds.
        val page = if (refresh) 1 else pageNum
        LiveApi.Companion.getInstance()?.getLiveInfo(
            -1,
            roomType,
            page,
            pageSize, -1
        )?.`as`(RxLifecycleUtils.bindLifecycle(this))?.subscribe(object : HttpObserver<LiveRoomList>() {
            override fun onError(e: HttpErrorException) {
                // Returns when the view is gone, so no UI work runs after onDestroyView.
                val refreshLayout = view?.findViewById<HRefreshLayout>(ViewIds.refreshLayout)
                    ?: return
                refreshLayout.finishRefreshLayout()
                // Code 2 empties the list, sets the state view to 3 and resets the banner's first
                // room id to 0. Code 3 only re-enables load-more, and any other code shows the
                // message as a toast.
                when (e.code) {
                    2 -> {
                        roomList.clear()
                        roomAdapter!!.notifyDataSetChanged()
                        setStateViewLoading(true)
                        setFirstRoomId2(0)
                    }
                    3 -> {
                        refreshLayout.enableLoadMore(true)
                    }
                    else -> {
                        ToastUtils.show(e.message)
                    }
                }
            }

            override fun onSuccess(result: LiveRoomList) {
                val refreshLayout = view?.findViewById<HRefreshLayout>(ViewIds.refreshLayout)
                    ?: return
                refreshLayout.finishRefreshLayout()
                setStateViewLoading(false)
                if (refresh) {
                    // 下拉刷新
                    pageNum = 2
                    roomList.clear()
                    setFirstRoomId2(result.result[0].id.toLong())
                } else {
                    // Duplicates are removed from the old list, so the new copy of a repeated room
                    // appears at the end.
                    pageNum++
                    // 合并去重
                    if (roomAdapter != null) {
                        removeExistingRooms(roomList, result.result)
                    }
                }
                // 添加新数据
                roomList.addAll(result.result)
                // A full redraw follows the per-item removal notices, so each response ends with
                // the adapter matching roomList.
                roomAdapter!!.notifyDataSetChanged()
                // Elvis binds tighter than >=, so a null result counts as 0. Example: 30 rooms
                // keep load-more on, while 12 rooms turn it off.
                refreshLayout.enableLoadMore(
                    result.result?.size ?: 0 >= pageSize
                )
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onDestroy() {
        super.onDestroy()
        // EventBus registration happens once in initView and is removed only here, so the
        // subscription covers the whole fragment lifetime, not each view.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread and, being sticky, also receives a SignVo posted before
     * registration. hasGet == 1 picks the animated view, a set signBanner picks the static image,
     * and anything else, including a null event, hides both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun signEvent(signVo: SignVo?) {
        signInfo = signVo
        if (signVo?.hasGet == 1 && view?.findViewById<FrameLayout>(ViewIds.signView) != null) {
            updateSignView(visible = true, isBox = false)
        } else if (signBanner != null && view?.findViewById<ImageView>(ViewIds.signImg) != null) {
            updateSignView(visible = true, isBox = true)
        } else {
            updateSignView(visible = false, isBox = false)
        }
    }


    /**
     * Inner class that reads roomList directly. View type 0, for roomAttribution 1, inflates the
     * plain item layout, and type 1 inflates the consortia layout.
     */
    inner class RoomAdapter : RecyclerView.Adapter<RoomAdapter.RoomViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return if (roomList[position].roomAttribution == 1) 0 else 1
        }

        override fun getItemCount(): Int {
            return roomList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
            val holder: RoomViewHolder = if (viewType == 0) {
                RoomViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.main_index_voice_item, parent, false)
                )
            } else RoomViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.main_index_voice_consortia_item,
                        parent,
                        false
                    )
            )
            return holder
        }

        override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {
            holder.bind(roomList[position])
        }

        inner class RoomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Both item layouts must contain all six ids, because each lookup is assigned to a
             * non-null property and a missing view fails when the holder is created.
             */
            val titleTv: TextView = itemView.findViewById(R.id.titleTv)
            val tagTv: TextView = itemView.findViewById(R.id.tagTv)
            val idTv: TextView = itemView.findViewById(R.id.idTv)
            val hotTv: TextView = itemView.findViewById(R.id.hotTv)
            val bgImg: ImageView = itemView.findViewById(R.id.bgImg)
            val root: View = itemView.findViewById(R.id.rootView)

            fun bind(item: LiveRoomList.Result) {
                titleTv.text = item.roomName
                tagTv.text = item.roomTagName
                idTv.text = "ID:" + item.roomNum
                // Negative popularity is shown as 0.
                hotTv.text = StringUtils.formatNumber(if (item.popularity < 0) 0 else item.popularity)
                // The cover is drawn with 16dp rounded corners, with separate placeholders for
                // loading and for errors.
                ImageLoader.loadRoundImage(
                    getHostContext(),
                    bgImg,
                    StringUtils.formatUrl(item.coverImg),
                    DensityUtils.dp2px(16f),
                    R.drawable.img_loading_default_343_203,
                    R.drawable.img_error_default_343_203
                )
                // The listener is set again on every bind so it captures the room now bound.
                // ClickGuard drops rapid repeat taps before the live room opens by id.
                root.setOnClickListener {
                    if (ClickGuard.isFastClick()) return@setOnClickListener
                    LiveStartHelperNew
                        .enterLiveActivity(getHostContext(), LiveStartConfigBuilder().apply {
                            roomId = item.id
                        })
                }
            }

        }
    }
}
