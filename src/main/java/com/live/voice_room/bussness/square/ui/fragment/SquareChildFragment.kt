/*
 * Shows a paged, pull-to-refresh list of square items inside the fl_content container, configured
 * from bundle arguments that newInstance writes and initView reads back. Refresh and load-more
 * callbacks call loadPage. For type 1 with boolFlag set, loadPage first fetches labels and puts a
 * single Tags header item at the top, then requests the list page through requestSquareList;
 * otherwise it requests the page directly. requestSquareList moves the page counter, turns
 * load-more on or off, adds items and adds a footer when the list is empty or holds only the
 * header. squareView is created in initView, so loadPage, onResume and initArgs depend on initView
 * having run first.
 */
package com.live.voice_room.bussness.square.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshLayout
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.LabelBeanResult
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.data.bean.SquareList
import com.live.voice_room.bussness.square.data.bean.Tags
import com.live.voice_room.bussness.square.data.bean.VoiceStateVo
import com.hray.library.util.http.HttpObserver
import nk.UserSession
import we.DensityUtils
import util.EventBusHelper
import we.ToastUtils
import app.square.view.SquareListView
import voice.VoiceConfig

class SquareChildFragment : HFragment<HMvpPresenter<*>>() {
    /**
     * These three fields and the next three are overwritten in initView from the bundle, so these
     * defaults only matter when no arguments were set; type 1 enables the label header and type 4
     * adds top padding.
     */
    var type = 1
    var dataType = 0
    var ext = 0

    var data = 0
    private var itemId: Long = 0
    /**
     * Holds the next page to request: after a successful load it becomes targetPage and is then
     * incremented unless that was the last page.
     */
    private var page = 1
    private var squareItems: MutableList<SquareItem> = mutableListOf()
    private lateinit var squareView: SquareListView
    /**
     * Together with type 1, decides whether a Tags header is fetched and kept above the list.
     */
    private var boolFlag = true

    private var onSquareChildListener: OnSquareChildListener? = null
    /**
     * The one-item Tags header list; it is set to null when no header is used, so the error path
     * does not restore a stale header.
     */
    private var currentItems: MutableList<SquareItem>? = null
    companion object {
        val TAG: String = SquareChildFragment::class.java.simpleName

        fun newInstance(
            mType: Int = 3,
            mDataType: Int = 0,
            mExtType: Int = 0,
            mData: Int = 0,
            mId: Long = 0,
            mFlag: Boolean = true
        ): SquareChildFragment {
            // The bundle keys here must match the keys read in initView.
            val fragment = SquareChildFragment()
            val bundle = Bundle()
            bundle.putInt("key_type", mType)
            bundle.putInt("key_data_type", mDataType)
            bundle.putInt("key_ext", mExtType)
            bundle.putInt("key_data", mData)
            bundle.putLong("key_id", mId)
            bundle.putBoolean("key_boolean", mFlag)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.square_fragment_framelayout
    }
    override fun initView(view: View) {
        val bundle = arguments
        if (bundle != null) {
            type = bundle.getInt("key_type")
            dataType = bundle.getInt("key_data_type")
            ext = bundle.getInt("key_ext")
            data = bundle.getInt("key_data")
            itemId = bundle.getLong("key_id")
            boolFlag = bundle.getBoolean("key_boolean")
        }

        // Adds 72dp of padding only when showing another user's items (a positive itemId that
        // differs from the session user); itemId 0 gives 0.
        val padding = if (itemId > 0 && itemId != UserSession.getUserId()) {
            DensityUtils.dp2px(72f)
        } else 0

        squareView = SquareListView(getHostContext(), squareItems, object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadPage(1) // 下拉刷新时重新加载第一页
            }

            override fun onLoadMore() {
                // page already points past the last loaded page because requestSquareList
                // increments it after each success.
                loadPage(page) // 上拉加载更多时加载下一页
            }


        }, padding)



        // The footer is shown only when the list belongs to the signed-in user.
        squareView.setFooterVisible(itemId > 0 && itemId == UserSession.getUserId())
        if (type == 4) {
            requireView().findViewById<FrameLayout>(R.id.fl_content).setPaddingRelative(0, DensityUtils.dp2px(52f), 0, 0)
        }
        // The list's root view is added to the container only after the type 4 padding is set, and
        // autoRefresh then triggers the first loadPage(1).
        val flContent = requireView().findViewById<ViewGroup>(R.id.fl_content)
        flContent.addView(squareView.getRootView())

        //刷新
        squareView.autoRefresh()
        // Because the fragment is the lifecycle owner, each "square_voice_stop" event resets the
        // adapter's current voice while the fragment is active.
        EventBusHelper.getInstance().with("square_voice_stop", VoiceStateVo::class.java)
            .observe(this
            ) { _: VoiceStateVo -> squareView.getAdapter()?.resetCurrentVoice() }
    }

    override fun initData() {
    }

    private fun scrollToTopDelayed() {
        // When autoRefresh reports false, the running refresh is finished and a new refresh is
        // posted to run 300 ms later.
        val isAutoRefresh = squareView.autoRefresh()
        if (!isAutoRefresh) {
            squareView.finishRefresh()
            requireView().findViewById<FrameLayout>(R.id.fl_content).postDelayed({ squareView.autoRefresh() }, 300)
        }
    }

    override fun onPause() {
        super.onPause()
        // Voice is disabled, video is stopped and a voice stop is sent through the adapter when
        // one exists.
        VoiceConfig.getInstance().setEnabled(false)
        squareView.stopVideo()
        val adapter = squareView.getAdapter()
        adapter?.sendVoiceStop()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Returns early if initView has not created squareView yet, because reading an
            // uninitialized lateinit property throws.
            if (!::squareView.isInitialized) return

            resumeSquareView()
        }
    }

    override fun onResume() {
        super.onResume()
        resumeSquareView()
        squareView.finishRefresh()
    }

    private fun resumeSquareView() {
        squareView.pausePlayback()

        squareView.resumePlayback()
    }

    fun loadPage(targetPage: Int) {
        // A first-page load releases the player and stops video before the list contents are
        // replaced.
        if (targetPage == 1) {
            squareView.releasePlayer()
            squareView.stopVideo()
        }

        //添加热门标签
        if (type == 1 && targetPage == 1 && boolFlag) run {
            // The list request runs in both callbacks, so the page still loads when the label
            // request fails.
            SquareApi.getInstance().getLabels(0, null, 1, 5).`as`(
                RxLifecycleUtils.bindLifecycle(this)
            ).subscribe(object : HttpObserver<LabelBeanResult>() {
                override fun onSuccess(result: LabelBeanResult) {
                    page = targetPage
                    if (page == 1) {
                        squareView.clearAdapter()
                    }
                    val tag = Tags()
                    tag.tags = result.result
                    tag.item_type = 1
                    if (currentItems == null) {
                        currentItems = mutableListOf()
                    }
                    // The list is cleared before the Tags item is added, so repeated refreshes
                    // keep exactly one header item.
                    currentItems!!.clear()
                    currentItems!!.add(tag)
                    squareView.setItems(currentItems!!)
                    requestSquareList(dataType, ext, targetPage)
                }

                override fun onError(e: HttpErrorException) {
                    requestSquareList(dataType, ext, targetPage)
                }
            })
        } else {
            currentItems = null
            requestSquareList(dataType, ext, targetPage)
        }
    }

    fun requestSquareList(dataType: Int, ext: Int, targetPage: Int) {
        SquareApi.getInstance()
            .square_list(dataType, this.type, ext, targetPage, data, itemId)?.`as`(
                RxLifecycleUtils.bindLifecycle(
                    this
                )
            )
            ?.subscribe(object : HttpObserver<SquareList>() {
                override fun onSuccess(squareList: SquareList) {
                    onSquareChildListener?.onSquareListLoaded(squareList)
                    squareView.finishRefresh()

                    page = targetPage
                    // Clears on page 1 only when no header was added: with type 1 and boolFlag
                    // set, the label callback has already cleared the list and added the Tags
                    // item, so clearing here would remove it. Type 3 does clear here.
                    if (page == 1 && (type != 1 || type == 1 && !boolFlag)) {
                        squareView.clearAdapter()
                    }
                    // Example: with totalPage 3, loading page 1 leaves page at 2 and keeps
                    // load-more on; loading page 3 leaves page at 3 and turns load-more off.
                    if (page == squareList.totalPage) {
                        squareView.setLoadMoreEnabled(false)
                    } else {
                        page++
                        squareView.setLoadMoreEnabled(true)
                    }

                    if (squareList.result != null) {
                        val result = mutableListOf<SquareItem>()
                        for (square in squareList.result) {
                            result.add(square)
                        }
                        squareView.setItems(result)
                    }

                    // 如果列表为空或只有标签，添加footer
                    val adapter = squareView.getAdapter()
                    // Stops here when the adapter holds any item other than a lone Tags header; a
                    // footer is added when the adapter is null, empty or holds only the header.
                    if (adapter != null) {
                        val currentItems = adapter.data
                        if (!currentItems.isNullOrEmpty() &&
                            !(adapter.data.size == 1 && adapter.getItem(0) is Tags)
                        ) {
                            return
                        }
                    }
                    squareView.addFooterItem()
                }

                override fun onError(e: HttpErrorException) {
                    squareView.finishRefresh()
                    //没有更多了
                    //空视图
                    if (e.code == 2) {
                        squareView.clearAdapter()
                        if (type == 1 && boolFlag && currentItems != null) {
                            squareView.setItems(currentItems!!)
                        }
                        squareView.addFooterItem()
                    }

                    // Codes 1, 2 and 3 are handled without a toast; any other code shows the error
                    // message.
                    if (e.code != 1 && e.code != 2 && e.code != 3) {
                        ToastUtils.show(e.message)
                    }
                }


            })
    }

    /**
     * Only itemId changes; the padding and footer visibility set in initView are not recalculated.
     */
    fun reloadWithId(mId: Long) {
        itemId = mId
        loadPage(1)
    }

    fun setOnSquareChildListener(onSquareChildListener: OnSquareChildListener) {
        this.onSquareChildListener = onSquareChildListener
    }

    interface OnSquareChildListener {
        fun onSquareListLoaded(result: SquareList?)
    }

    /**
     * Replaces the list filters (mustWatch is stored in data and passed to square_list), scrolls
     * to the top and triggers a refresh; type and boolFlag stay as they are.
     */
    fun initArgs(
        mType: Int = 0,
        mExtType: Int = 0,
        mustWatch: Int = 0,
        mId: Long = 0
    ) {
        dataType = mType
        ext = mExtType
        data = mustWatch

        itemId = mId
        setViewOffset(0)
        scrollToTopDelayed()
    }
    fun updatePadding(boolean: Boolean) {
        // Only type 4 uses this padding; false gives the same 52dp that initView sets, and true
        // gives 113dp.
        if(type != 4){
            return
        }
        val flContent = requireView().findViewById<FrameLayout>(R.id.fl_content)
        when (boolean) {
            true -> {
                flContent.setPaddingRelative(0, DensityUtils.dp2px(113f), 0, 0)
            }
            false -> {
                flContent.setPaddingRelative(0, DensityUtils.dp2px(52f), 0, 0)
            }
        }
    }
    fun setViewOffset(offset: Int = 0) {
        // Does nothing before initView has created squareView.
        if (!::squareView.isInitialized) return
        squareView.scrollToPosition(offset)
    }
}
