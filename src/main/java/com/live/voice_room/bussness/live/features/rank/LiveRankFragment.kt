/*
 * Shows one page-by-page ranking for the current live room, with the top three entries in a header
 * built by hand and every later entry in a RecyclerView list. initView reads the ranking kind from
 * the fragment arguments, builds the list adapter and connects pull-to-refresh and load-more to
 * fetchRankList, and initData starts the first load. fetchRankList asks LiveApi for one page for
 * the LiveRoomManager room. On success it either rebuilds the header and list (refresh) or appends
 * to the list (load more); on failure it empties the screen, stops paging or shows a toast,
 * depending on the error code. Views are found through a cache that lives as long as the view
 * hierarchy, and that cache also tells late network callbacks whether the view still exists.
 */
package com.live.voice_room.bussness.live.features.rank

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshLayout
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRankList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import ff.applyFont
import nk.StringUtils
import com.fengyou.books.R.id as ViewIds
import image.ImageLoader
import com.hray.library.util.http.HttpObserver
import we.ToastUtils

class LiveRankFragment:
    HFragment<HMvpPresenter<*>>() {


    /**
     * Maps view ids to views in the current hierarchy. getCachedView fills it lazily and
     * onDestroyView empties it, so a view from a destroyed hierarchy is not handed out.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    //bundle数据
    /**
     * Ranking style 排行榜类别
     */
    private var rankType = 1

    /**
     * Sent with each ranking request. When it is 0, entries with mysteryFlag 2 are shown as a
     * hidden person instead of their own avatar and name. It stays 0 when the argument is missing.
     */
    private var rankTypeVp = 0

    /**
     * Rows asked for per request. A response with at least this many entries keeps load-more on,
     * and fewer turns it off.
     */
    private val pageSize = 15
    //页码
    private var page: Int = 1
    //总钻券
    private var totalDiamonds = 0

    /**
     * Holds rank 4 onward only. It is assigned in initView, so reading it earlier throws for an
     * uninitialized lateinit.
     */
    private lateinit var rankAdapter: BaseQuickAdapter<LiveRankList.Rank, BaseViewHolder>

    override fun getLayoutId(): Int =
        R.layout.fragment_live_rank

    override fun initView(view: View) {

        // With no arguments the defaults 1 and 0 stay. The elvis fallbacks on each read repeat
        // those same defaults.
        if (arguments != null) {
            rankType = arguments?.getInt("rankType", 1) ?: 1
            rankTypeVp = arguments?.getInt("rankTypeVp", 0) ?: 0
        }
        rankAdapter = object :
            BaseQuickAdapter<LiveRankList.Rank, BaseViewHolder>(R.layout.item_live_rank_item) {

            override fun convert(holder: BaseViewHolder, item: LiveRankList.Rank) {
                val tvPos = holder.getView<TextView>(R.id.positionLabelTv)
                val currencyTv = holder.getView<TextView>(R.id.currencyTv)

                tvPos.applyFont(context.assets)
                currencyTv.applyFont(context.assets)

                // The shown rank comes from the item's place in the adapter data, offset by the
                // three header entries: index 0 shows 4 and index 11 shows 15. indexOf searches
                // the data by equality on every bind.
                val pos = rankAdapter.data.indexOf(item)

                tvPos.text = (pos + 4).toString()
                currencyTv.text = StringUtils.formatNumber(item.diamondNum)
                currencyTv.visibility = View.VISIBLE


                // A mystery entry is masked only when rankTypeVp is 0. For any other value its
                // real avatar and name are shown and can be tapped.
                if (item.mysteryFlag == 2 && rankTypeVp == 0) {
                    ImageLoader.loadImage(
                        context,
                        holder.getView(R.id.headerImg),
                        R.mipmap.ic_mystery_man_avatar
                    )
                    holder.setText(R.id.nameTv, getString(R.string.str_hide_person))
                    // The listener is cleared explicitly because view holders are reused. Without
                    // this, a listener set while binding an earlier unmasked entry would stay on
                    // this avatar.
                    holder.getView<View>(R.id.headerImg).setOnClickListener(null)
                } else {
                    ImageLoader.loadImage(
                        context,
                        holder.getView(R.id.headerImg),
                        item.headimgUrl
                    )
                    holder.setText(R.id.nameTv, item.nickname)
                    holder.getView<View>(R.id.headerImg).setOnClickListener {
                        onItemClick(
                            item
                        )
                    }
                }
            }

            private fun onItemClick(item: LiveRankList.Rank) {
                UserInfoNewDialog.show(
                    getHostContext(),
                    item.userId,
                    false
                )
            }

        }
        // The cast throws if the id is not found and getCachedView returns null.
        getCachedView(ViewIds.recyclerView).let { rec ->
            rec as RecyclerView
            rec.layoutManager = LinearLayoutManager(context)
            rec.adapter = rankAdapter
        }

        // 设置下拉刷新事件
        getCachedView(ViewIds.refreshLayout).let { it as HRefreshLayout }.setOnRefreshListener(object :
            HRefreshLayout.OnRefreshListener {
            // A refresh always reloads page 1 and replaces both the header and the list. Load more
            // requests the stored page and appends.
            override fun onRefresh() {
                fetchRankList(true)
            }

            override fun onLoadMore() {
                fetchRankList(false)
            }
        })
    }

    override fun initData() {
        getCachedView(ViewIds.refreshLayout).let { it as HRefreshLayout }.autoRefreshLayout()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once the cache is empty, lookups go back to view. After the fragment has lost its view
        // they therefore return null rather than a stale view, and the network callbacks use that
        // null to skip their work.
        viewCache.clear()
    }

    /**
     * On a miss the lookup goes through view. If view is null or the id is absent, the return
     * inside the lambda exits getCachedView with null and nothing is cached. Found views are
     * stored, so later calls skip findViewById until the cache is cleared.
     */
    private fun getCachedView(id: Int): View? =
        viewCache.getOrPut(id) {
            (view?.findViewById<View>(id) ?: return null).also { viewCache[id] = it }
        }

    /**
     * 获取贡献榜数据
     */
    private fun fetchRankList(isRefresh: Boolean) {
        // Example: after a refresh page is 2, so the next load more requests page 2 and, if it
        // succeeds, moves page to 3.
        val pageNo = if (isRefresh) 1 else page //刷新直接请求第一页数据
        val obs = LiveApi.getInstance().getLiveRankList(
            rankTypeVp,
            rankType,
            LiveRoomManager.getInstance().roomId,
            pageNo,
            pageSize
        )
        // If getLiveRankList returns null, the safe calls skip subscribing. Neither callback then
        // runs, and finishRefreshLayout is not called for this attempt.
        obs?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object :
                HttpObserver<LiveRankList>() {

                override fun onSuccess(data: LiveRankList) {
                    //视图已销毁时不处理
                    if (getCachedView(ViewIds.refreshLayout) == null) {
                        return
                    }
                    onRefreshStateChanged(false)
                    getCachedView(ViewIds.refreshLayout).let { it as HRefreshLayout }
                        .finishRefreshLayout()
                    // On refresh the total must be stored before addHeaderView runs, because the
                    // header reads totalDiamonds while it is built. A response without properties
                    // keeps the previous total.
                    if (isRefresh) {

                        data.properties?.let { productData ->
                            totalDiamonds = productData.diamondTotal
                        }

                        //下次加载第二页
                        page = 2
                        // result is asserted non-null here and again below, so a response without
                        // result throws inside onSuccess.
                        data.result!!.let { rankList ->
                            //添加头布局
                            // 前三名放到头布局， rankList1是前三名数据，rankList2是第四名之后的数据
                            if (rankList.size > 3) {
                                // Example: with 10 entries, indices 0 to 2 go to the header and 3
                                // to 9 go to the list, where the adapter labels them 4 to 10.
                                val rankList1 = rankList.subList(0, 3)
                                addHeaderView(rankList1)
                                val rankList2 = rankList.subList(3, rankList.size)
                                rankAdapter.setList(rankList2)
                            } else {
                                // With three or fewer entries, all of them go to the header, whose
                                // unused slots show placeholders, and the list is emptied. The
                                // data is cleared directly, so the explicit notifyDataSetChanged
                                // is needed to redraw.
                                addHeaderView(rankList)
                                rankAdapter.data.clear()
                                rankAdapter.notifyDataSetChanged()
                            }
                        }
                    } else {
                        // page moves forward only after a successful load more, so a failed load
                        // more asks for the same page next time.
                        ++page
                        rankAdapter.addData(data.result!!)
                    }
                    // The check counts the whole response, including the three header entries on
                    // refresh. For example, 15 entries keep load more on even though only 12 reach
                    // the list, while 9 entries turn it off.
                    getCachedView(ViewIds.refreshLayout).let { it as HRefreshLayout }
                        .enableLoadMore(data.result!!.size >= pageSize)
                }

                override fun onError(e: HttpErrorException) {
                    if (getCachedView(ViewIds.refreshLayout) == null) {
                        return
                    }
                    // Every error first finishes the refresh indicator, but only while the view
                    // still exists.
                    getCachedView(ViewIds.refreshLayout).let { it as HRefreshLayout }
                        .finishRefreshLayout()
                    // Code 2 resets the screen to an empty ranking: a header with three
                    // placeholder slots and an empty list. totalDiamonds is not reset, so that
                    // header still shows the last stored total. Code 3 only stops further load
                    // more and keeps what is shown. Any other code shows the error message as a
                    // toast.
                    when (e.code) {
                        2 -> {
                            //置空界面
                            onRefreshStateChanged(true)
                            addHeaderView(null)
                            rankAdapter.data.clear()
                            rankAdapter.notifyDataSetChanged()
                        }
                        3 -> getCachedView(ViewIds.refreshLayout).let { it as HRefreshLayout }.enableLoadMore(false)
                        else -> ToastUtils.show(e.message)
                    }
                }
            })
    }

    fun onRefreshStateChanged(refreshing: Boolean) {

    }

    /**Description 创建头布局
     * @param rankList 列表数据
     */
    private fun addHeaderView(rankList: List<LiveRankList.Rank>?) {
        // A null list calls removeAllHeaderView() first. It then still builds a header with all three slots in the
        // placeholder state.
        if (rankList == null) {
            rankAdapter.removeAllHeaderView()
        }
        // A new header is inflated on every call and added at index 0 through setHeaderView.
        val headerView = View.inflate(context, R.layout.widget_live_rank_header, null)
        val fourHostL =
            headerView.findViewById<LinearLayout>(R.id.totalLayout)

        //总钻石数
        val totalTv = headerView.findViewById<TextView>(R.id.totalTv)

        val oneCurrencyTv = headerView.findViewById<TextView>(R.id.oneCurrencyTv)
        val secondCurrencyTv = headerView.findViewById<TextView>(R.id.secondCurrencyTv)
        val threeCurrencyTv = headerView.findViewById<TextView>(R.id.threeCurrencyTv)

        totalTv.applyFont(context?.assets)
        oneCurrencyTv.applyFont(context?.assets)
        secondCurrencyTv.applyFont(context?.assets)
        threeCurrencyTv.applyFont(context?.assets)

        //总钻石数
        totalTv.text = StringUtils.formatNumber(totalDiamonds)

        // The total row and the three amount views are made visible on every build, whether the
        // slots hold entries or placeholders.
        fourHostL.visibility = View.VISIBLE
        oneCurrencyTv.visibility = View.VISIBLE
        secondCurrencyTv.visibility = View.VISIBLE
        threeCurrencyTv.visibility = View.VISIBLE

        //show head img and data
        for (i in 0..3) {
            // i runs from 0 to 3 inclusive, and i = 3 matches no branch, so three slots are
            // filled. A slot falls back to a placeholder (default avatar, no-person text, amount
            // 0) when the list is null or too short for its index. For example, with 2 entries
            // slots 0 and 1 show them and slot 2 shows the placeholder.
            when (i) {
                0 -> {
                    if (rankList == null || rankList.isEmpty()) {
                        ImageLoader.loadImage(
                            context,
                            headerView.findViewById(R.id.oneImg),
                            R.mipmap.live_ic_tuhao2
                        )
                        headerView.findViewById<TextView>(R.id.oneNameTv).text =
                            getHostContext().getString(R.string.no_person)
                        oneCurrencyTv.text = "0"
                    } else {
                        // Same masking rule as the list rows: with rankTypeVp 0, a mysteryFlag of
                        // 2 hides the avatar, the name and the tap target.
                        if (rankList[i].mysteryFlag == 2 && rankTypeVp == 0) {
                            ImageLoader.loadImage(
                                context,
                                headerView.findViewById(R.id.oneImg),
                                R.mipmap.ic_mystery_man_avatar
                            )
                            headerView.findViewById<TextView>(R.id.oneNameTv).text =
                                getString(R.string.str_hide_person)
                            headerView.findViewById<View>(R.id.oneImg).setOnClickListener(null)
                        } else {
                            ImageLoader.loadImage(
                                context,
                                headerView.findViewById(
                                    R.id.oneImg
                                ),
                                rankList[i].headimgUrl

                            )
                            headerView.findViewById<TextView>(R.id.oneNameTv).text = rankList[i].nickname
                            // The lambda captures rankList and i, so a tap reads the entry from
                            // the list passed to this particular build.
                            headerView.findViewById<View>(R.id.oneImg).setOnClickListener {
                                onTopOneClick(
                                    rankList,
                                    i
                                )
                            }
                        }
                        oneCurrencyTv.text = StringUtils.formatNumber(rankList[i].diamondNum)
                    }
                }


                1 -> {
                    // Slot 1 needs at least two entries. A list of size 1 leaves this slot as a
                    // placeholder.
                    if (rankList == null || rankList.size <= 1) {
                        ImageLoader.loadImage(
                            context,
                            headerView.findViewById(R.id.secondImg),
                            R.mipmap.live_ic_tuhao2
                        )
                        headerView.findViewById<TextView>(R.id.secondNameTv).text =
                            getHostContext().getString(R.string.no_person)

                        secondCurrencyTv.text = "0"
                    } else {
                        if (rankList[i].mysteryFlag == 2 && rankTypeVp == 0) {
                            ImageLoader.loadImage(
                                context,
                                headerView.findViewById(R.id.secondImg),
                                R.mipmap.ic_mystery_man_avatar
                            )
                            headerView.findViewById<TextView>(R.id.secondNameTv).text =
                                getString(R.string.str_hide_person)
                            headerView.findViewById<View>(R.id.secondImg).setOnClickListener(null)
                        } else {
                            ImageLoader.loadImage(
                                context,
                                headerView.findViewById(
                                    R.id.secondImg
                                ),
                                rankList[i].headimgUrl
                            )
                            headerView.findViewById<TextView>(R.id.secondNameTv).text =
                                rankList[i].nickname
                            headerView.findViewById<View>(R.id.secondImg).setOnClickListener {
                                onTopSecondClick(
                                    rankList,
                                    i
                                )
                            }
                        }

                        secondCurrencyTv.text = StringUtils.formatNumber(rankList[i].diamondNum)
                    }
                }

                2 -> {
                    // Slot 2 needs at least three entries. A list of size 2 or less leaves this
                    // slot as a placeholder.
                    if (rankList == null || rankList.size <= 2) {
                        ImageLoader.loadImage(
                            context,
                            headerView.findViewById(R.id.threeImg),
                            R.mipmap.live_ic_tuhao2
                        )
                        headerView.findViewById<TextView>(R.id.threeNameTv).text =
                            getHostContext().getString(R.string.no_person)

                        threeCurrencyTv.text = "0"
                    } else {
                        if (rankList[i].mysteryFlag == 2 && rankTypeVp == 0) {
                            ImageLoader.loadImage(
                                context,
                                headerView.findViewById(R.id.threeImg),
                                R.mipmap.ic_mystery_man_avatar
                            )
                            headerView.findViewById<TextView>(R.id.threeNameTv).text =
                                getString(R.string.str_hide_person)
                            headerView.findViewById<View>(R.id.threeImg).setOnClickListener(null)
                        } else {
                            ImageLoader.loadImage(
                                context,
                                headerView.findViewById(
                                    R.id.threeImg
                                ),
                                rankList[i].headimgUrl

                            )
                            headerView.findViewById<TextView>(R.id.threeNameTv).text =
                                rankList[i].nickname
                            headerView.findViewById<View>(R.id.threeImg).setOnClickListener {
                                onTopThreeClick(
                                    rankList,
                                    i
                                )
                            }
                        }
                        threeCurrencyTv.text = StringUtils.formatNumber(rankList[i].diamondNum)
                    }
                }
            } // end switch
        }
        // Each build passes header index 0. When rankList is null, all headers were removed above
        // before this call.
        rankAdapter.setHeaderView(headerView, 0)
    }


    /**
     * This handler and the two after it each open UserInfoNewDialog for rankList[i].userId with
     * false as the last argument, the same call a list row tap makes. When called from
     * addHeaderView, i is that slot's index: 0, 1 or 2.
     */
    fun onTopOneClick(rankList: List<LiveRankList.Rank>, i: Int) {
        UserInfoNewDialog.show(
            getHostContext(),
            rankList[i].userId,
            false
        )
    }


    fun onTopSecondClick(rankList: List<LiveRankList.Rank>, i: Int) {
        UserInfoNewDialog.show(
            getHostContext(),
            rankList[i].userId,
            false
        )
    }


    fun onTopThreeClick(rankList: List<LiveRankList.Rank>, i: Int) {
        UserInfoNewDialog.show(
            getHostContext(),
            rankList[i].userId,
            false
        )
    }
}
