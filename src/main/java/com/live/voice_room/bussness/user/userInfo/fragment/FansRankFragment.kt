/*
 * Shows one user's ranked list of contributors for a given rank type, loaded from the server ten
 * rows at a time. newInstance packs rankType and userId into the arguments, which initView reads
 * before creating the adapter and wiring pull-to-refresh and load-more to loadFansRank. The page
 * field carries paging state between calls: a refresh resets it to 1, and each successful response
 * advances it until totalPage is reached. Views are found through a cache that onDestroyView
 * empties.
 */
package com.live.voice_room.bussness.user.userInfo.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.language.SupportLanguageUtil
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshLayout
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.FansRankListResult
import com.live.voice_room.common.widget.redname.RedNameTextView
import ff.setClickListener
import nk.StringUtils
import nk.UserSession
import oj.WealthData
import com.fengyou.books.R.id as ViewIds
import image.ImageLoader
import com.hray.library.util.http.HttpObserver

class FansRankFragment : HFragment<HMvpPresenter<*>>() {
    /**
     * Sent unchanged to getFansRankList; overwritten from the arguments in initView, default 1.
     */
    var rankType = 1

    /**
     * Next page to request; after a successful response it points one past the page just loaded,
     * unless that page was the last.
     */
    var page = 1

    var userId = 0L

    /**
     * Created in initView; being lateinit, any use before that throws.
     */
    lateinit var rankAdapter: BaseQuickAdapter<FansRankListResult.FansBean, BaseViewHolder>

    override fun getLayoutId(): Int = R.layout.user_fragment_fans_rank

    override fun initView(view: View) {
        rankType = arguments?.getInt("rankType") ?: 1

        userId = arguments?.getLong("userId") ?: 0L

        rankAdapter = object : BaseQuickAdapter<FansRankListResult.FansBean, BaseViewHolder>(
            R.layout.user_item_fans_rank
        ) {
            override fun convert(helper: BaseViewHolder, item: FansRankListResult.FansBean) {
                // Rows are recycled, so the number text is cleared and the medal image shown again
                // before the position decides which one is used.
                helper.setText(R.id.tv_rank, "")
                helper.setGone(R.id.iv_rank, false)
                // Positions 0 to 2 get medal images; any later one hides the image and shows its
                // 1-based rank, e.g. position 4 shows "5".
                when (getItemPosition(item)) {
                    0 -> helper.setImageResource(R.id.iv_rank, R.mipmap.icon_rank_1)
                    1 -> helper.setImageResource(R.id.iv_rank, R.mipmap.icon_rank_2)
                    2 -> helper.setImageResource(R.id.iv_rank, R.mipmap.icon_rank_3)
                    else -> {
                        helper.setGone(R.id.iv_rank, true)
                        helper.setText(R.id.tv_rank, (getItemPosition(item) + 1).toString())
                    }

                }

                // A mysteryFlag of 2 swaps in a placeholder avatar and name, hides the wealth
                // badge and blocks opening the profile.
                val isMysteryMan = item.mysteryFlag == 2

                if (isMysteryMan) {
                    helper.getView<AppCompatImageView>(R.id.iv_rank_head)
                        .setImageResource(R.mipmap.ic_mystery_man_avatar)
                } else {
                    ImageLoader.loadImage(
                        getHostContext(),
                        helper.getView<ImageView>(R.id.iv_rank_head),
                        item.headImg
                    )
                }

                helper.setText(R.id.tv_rank_num, StringUtils.formatNumber(item.diamondNum))
                helper.setVisible(R.id.wealthLayout, !isMysteryMan)
                // The badge is filled even for hidden users, whose wealthLayout is simply not
                // visible. With a supported language the text is "LV." plus the label, otherwise
                // the bare numeric level.
                val wealthLabelBean = WealthData.getLevelInfo(item.wealthLevel)
                if (SupportLanguageUtil.isSupportLanguage(context))
                    helper.setText(R.id.tv_wealth, "LV." + wealthLabelBean.label)
                else
                    helper.setText(R.id.tv_wealth, wealthLabelBean.level.toString())
                helper.setBackgroundResource(R.id.tv_wealth, wealthLabelBean.backgroundRes)
                helper.setImageResource(R.id.iv_wealth, wealthLabelBean.iconRes)
                val nameTextView = helper.getView<RedNameTextView>(R.id.tv_rank_name)
                // The second argument is true only for visible users whose userId differs from
                // numId.
                nameTextView.setRedName(
                    if (isMysteryMan) getString(R.string.str_hide_person) else item.userName,
                    !isMysteryMan && item.userId != item.numId
                )
                // Name and avatar both open the profile, except on the logged-in user's own row or
                // a hidden user.
                nameTextView.setClickListener {
                    if (item.userId != UserSession.getUserId() && !isMysteryMan)
                        UserMainActivity.startWithId(getHostContext(), item.userId)
                }
                helper.getView<View>(R.id.iv_rank_head).setClickListener {
                    if (item.userId != UserSession.getUserId() && !isMysteryMan)
                        UserMainActivity.startWithId(getHostContext(), item.userId)
                }
            }
        }

        (findViewCached(ViewIds.rankList) as RecyclerView).layoutManager =
            LinearLayoutManager(getHostContext())

        (findViewCached(ViewIds.rankList) as RecyclerView).adapter =
            rankAdapter

        (findViewCached(ViewIds.refreshLayout) as HRefreshLayout).setOnRefreshListener(object :
            HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadFansRank(true)
            }

            override fun onLoadMore() {
                loadFansRank(false)
            }

        })
    }

    /**
     * Reloads from page 1 only while the list is empty, so returning to a filled tab keeps its
     * rows and paging position.
     */
    override fun onVisible() {
        super.onVisible()
        if (rankAdapter.data.size <= 0)
            loadFansRank(true)
    }

    override fun initData() {

        loadFansRank(true)
    }

    /**
     * true refreshes from page 1; false appends the page held in page. Page size is fixed at 10.
     */
    fun loadFansRank(boolean: Boolean) {
        if (boolean)
            page = 1
        UserApi.getInstance().getFansRankList(userId, rankType, page, 10).`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<FansRankListResult>() {
                override fun onSuccess(t: FansRankListResult) {
                    (findViewCached(ViewIds.refreshLayout) as HRefreshLayout).finishRefreshLayout()
                    val datas = t.result
                    if (boolean) {
                        // Old rows are dropped before the new page is added; an empty first page
                        // shows emptyLayout instead.
                        rankAdapter.data.clear()
                        rankAdapter.notifyDataSetChanged()
                        if (datas.isNotEmpty()) {
                            rankAdapter.addData(datas)
                            (findViewCached(ViewIds.emptyLayout) as LinearLayout).visibility = View.GONE
                        } else {
                            (findViewCached(ViewIds.emptyLayout) as LinearLayout).visibility = View.VISIBLE
                        }
                    } else {
                        rankAdapter.addData(datas)
                    }
                    // Example: with totalPage 3, a refresh loads page 1 and leaves page at 2; two
                    // load-mores fetch pages 2 and 3, and the second disables load-more, leaving
                    // page at 3.
                    if (page == t.totalPage) {
                        (findViewCached(ViewIds.refreshLayout) as HRefreshLayout).enableLoadMore(
                            false
                        )
                    } else {
                        page++
                        (findViewCached(ViewIds.refreshLayout) as HRefreshLayout).enableLoadMore(
                            true
                        )
                    }
                }

                // Only a failed refresh over an empty list shows emptyLayout; a failed load-more
                // keeps the rows shown and leaves page unchanged.
                override fun onError(e: HttpErrorException?) {
                    (findViewCached(ViewIds.refreshLayout) as HRefreshLayout).finishRefreshLayout()
                    if (boolean) {
                        if (rankAdapter.data.size == 0) {
                            (findViewCached(ViewIds.emptyLayout) as LinearLayout).visibility = View.VISIBLE
                        }
                    }
                }

            })
    }

    /**
     * Keyed by view id; meant to hold views of the current view hierarchy only.
     */
    var viewCache = mutableMapOf<Int, View>()

    // Caches views found by id until the fragment's view is destroyed.
    fun findViewCached(id: Int): View? {
        // Null lookups are not stored, so an id missing now, or looked up before the view exists,
        // is searched again on the next call.
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view

    }

    override fun clearViewCache() {
        viewCache.clear()
    }


    companion object {

        fun newInstance(rankType: Int, userId: Long): FansRankFragment {
            val fragment = FansRankFragment()
            val bundle = Bundle()
            bundle.putInt("rankType", rankType)
            bundle.putLong("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Emptying the cache here stops later lookups from returning views of the destroyed hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
