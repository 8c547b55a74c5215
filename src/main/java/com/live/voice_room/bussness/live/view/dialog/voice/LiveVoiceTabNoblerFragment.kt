/*
 * Shows a paged list of nobles in the current room, topped by a tip and a button whose text
 * depends on the viewer's noble status. initView routes load requests to requestNobleList, sets up
 * row drawing, fills the tip and button through updateTabButton and starts the first refresh. Each
 * response replaces or appends rows, moves pageIndex and sets whether more can load. It then
 * passes the total to NobleTabListener.onCountChanged. The button opens the noble screen and then
 * asks the listener to dismiss. Views come through the same getCachedView cache, which
 * onDestroyView clears.
 */
package com.live.voice_room.bussness.live.view.dialog.voice

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import app.spans.SpanFactory

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.Noble
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity

import ff.setClickListener

import nk.StringUtils
import nk.UserSession

import com.fengyou.books.R.id as ViewIds

import we.ToastUtils

import image.ImageLoader

import com.hray.library.util.http.HttpObserver

class LiveVoiceTabNoblerFragment : HFragment<HMvpPresenter<*>>() {
    /**
     * Same paging rule as the member tab: a refresh asks for page 1 and sets this to 2, and each
     * load-more asks for it and then adds one.
     */
    private var pageIndex = 1
    private val pageSize = 15
    /**
     * Host callbacks for the total count and for dismissing; when null, both calls are skipped.
     */
    var listener: NobleTabListener? = null
    private val viewCache = mutableMapOf<Int, View?>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_voice_tab_noble
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun initView(view: View) {
        (getCachedView(ViewIds.nobleRefreshLayout) as HRefreshRecyclerLayout).setOnLoadDataListener { refresh ->
            requestNobleList(refresh)
        }
        (getCachedView(ViewIds.nobleRefreshLayout) as HRefreshRecyclerLayout).setTDataManager(object :
            HRefreshRecyclerLayout.TDataManager<Noble.Result>() {
            override fun getItemLayoutId(): Int {
                return R.layout.live_voice_item_noble_list
            }

            override fun convert(
                baseViewHolder: BaseViewHolder, t: Noble.Result
            ) {
                // nobleType 1 to 5 picks the matching noble image; any other value sets no image
                // on nobleImg.
                when (t.nobleType) {
                    1 -> {
                        baseViewHolder.getView<ImageView>(R.id.nobleImg)
                            .setImageResource(R.mipmap.noble_1)
                    }

                    2 -> {
                        baseViewHolder.getView<ImageView>(R.id.nobleImg)
                            .setImageResource(R.mipmap.noble_2)
                    }

                    3 -> {
                        baseViewHolder.getView<ImageView>(R.id.nobleImg)
                            .setImageResource(R.mipmap.noble_3)
                    }

                    4 -> {
                        baseViewHolder.getView<ImageView>(R.id.nobleImg)
                            .setImageResource(R.mipmap.noble_4)
                    }

                    5 -> {
                        baseViewHolder.getView<ImageView>(R.id.nobleImg)
                            .setImageResource(R.mipmap.noble_5)
                    }
                }

                // The head image URL passes through StringUtils.formatUrl before loading.
                ImageLoader.loadImage(
                    context,
                    baseViewHolder.getView<ImageView>(R.id.headImg),
                    StringUtils.formatUrl(t.headimgUrl)
                )
                baseViewHolder.getView<TextView>(R.id.nameTv).setText(t.nickname)
                // The wealth level is drawn into levelTv by SpanFactory.
                SpanFactory.setWealthLevel(
                    baseViewHolder.getView<TextView>(R.id.levelTv), getHostContext(), t.wealthLevel
                )

                baseViewHolder.getView<View>(R.id.rootView).setOnClickListener {
                    // A tap opens the user info dialog with no login or role check.
                    UserInfoNewDialog.show(context, t.userId, false)
                }
            }
        })
        // The tip and button are set once, when the view is built.
        updateTabButton()
        (getCachedView(ViewIds.nobleRefreshLayout) as HRefreshRecyclerLayout).autoRefreshLayout()
    }

    override fun initData() {
    }

    fun requestNobleList(refresh: Boolean) {
        val page: Int = if (refresh) 1 else pageIndex
        // If noble_room_list returns null, the safe calls subscribe nothing and no callback runs.
        LiveApi.getInstance().noble_room_list(LiveRoomManager.getInstance().roomId, page, pageSize)
            ?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<Noble>() {
                // Code 2 shows the empty view and clears the list, code 3 only stops load-more,
                // any other code shows the message as a toast.
                override fun onError(e: HttpErrorException) {
                    (getCachedView(ViewIds.nobleRefreshLayout) as HRefreshRecyclerLayout).finishRefreshLayout()
                    when (e.code) {
                        2 -> {
                            setEmptyViewVisible(true)
                            (getCachedView(ViewIds.nobleRefreshLayout) as HRefreshRecyclerLayout).adapter.setList(null)
                        }

                        3 -> {
                            (getCachedView(ViewIds.nobleRefreshLayout) as HRefreshRecyclerLayout).enableLoadMore(false)
                        }

                        else -> {
                            ToastUtils.show(e.message)
                        }
                    }
                }

                // Load-more stays on only when the page is full, e.g. 15 rows keep it on and 9
                // turn it off. The listener hears the total last.
                override fun onSuccess(t: Noble) {
                    (getCachedView(ViewIds.nobleRefreshLayout) as HRefreshRecyclerLayout).finishRefreshLayout()
                    setEmptyViewVisible(false)
                    if (refresh) {
                        pageIndex = 2
                        (getCachedView(ViewIds.nobleRefreshLayout) as HRefreshRecyclerLayout).replaceData(t.result)
                    } else {
                        pageIndex++
                        (getCachedView(ViewIds.nobleRefreshLayout) as HRefreshRecyclerLayout).addData(t.result)
                    }
                    (getCachedView(ViewIds.nobleRefreshLayout) as HRefreshRecyclerLayout)
                        .enableLoadMore(t.result.size >= pageSize)

                    listener?.onCountChanged(t.totalCount)
                }

            })
    }

    fun updateTabButton() {
        val loginManager = UserSession
        var headerStr: String
        var buttonStr: String
        // The renew texts are chosen only when the noble type is above 0 and the state is not 3,
        // e.g. type 2 with state 3 gets the open texts.
        if (loginManager.getNobleType() > 0 && loginManager.nobleState() != 3) {
            headerStr = getHostContext().getString(R.string.i_am_noble)
            buttonStr = getHostContext().getString(R.string.noble_tab_renew)
        } else {
            headerStr = getHostContext().getString(R.string.noble_tip)
            buttonStr = getHostContext().getString(R.string.noble_open)
        }

        (getCachedView(ViewIds.nobleTipTv) as TextView).setText(headerStr)
        (getCachedView(ViewIds.nobleHandleBtn) as Button).setText(buttonStr)
        (getCachedView(ViewIds.nobleHandleBtn) as Button).setClickListener {
            // Every tap on the button goes to onNobleButtonClick.
            onNobleButtonClick(it)
        }
    }

    fun setEmptyViewVisible(visible: Boolean) {
        (getCachedView(ViewIds.emptyTv) as TextView).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun onNobleButtonClick(view: View) {
        // In a guild room with room info, the noble screen opens with the room host's userId,
        // nickname and head image. Otherwise it opens with only the viewer's noble type.
        if (LiveRoomManager.getInstance().isGuildRoom() && LiveRoomManager.getInstance().roomInfo != null) {
            // Non-null here, since the check above just passed.
            val roomInfo: LiveRoomInfo = LiveRoomManager.getInstance().roomInfo!!
            val liveUserInfo: LiveAnchorInfo? = roomInfo.liveUserInfo
            NobleNewActivity.start(
                getHostContext(),
                UserSession.getNobleType(),
                liveUserInfo!!.userId,
                liveUserInfo.nickname,
                liveUserInfo.headimgUrl,
                false
            )
        } else {
            NobleNewActivity.startWithType(getHostContext(), UserSession.getNobleType(), false)
        }

        // The host is asked to dismiss after the screen starts, on both paths.
        listener?.onDismiss()
    }

    /**
     * 获取缓存中的view
     */
    fun getCachedView(key: Int): View? {
//        根据key从缓存中查找view
        var v = viewCache[key]
        // On a miss the fragment's root view is searched, and only a found view is cached.
        if (null == v) {
            val contentView = view
//            如果缓存中没有，从根布局中查找
            v = contentView?.findViewById(key)
//            如果查找到了，缓存起来
            if (null != v) {
                viewCache[key] = v
            }
        }
        return v
    }

    /**
     * The host gets the total after each successful page and a dismiss request after the noble
     * button opens its screen.
     */
    interface NobleTabListener {
        fun onCountChanged(count: Int)
        fun onDismiss()
    }
}
