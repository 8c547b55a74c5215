package com.live.voice_room.bussness.square.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshLayout
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.square.data.SquareApi
import router.ScreenLinks
import com.live.voice_room.bussness.user.userInfo.data.bean.RankRewardList
import com.live.voice_room.bussness.user.userInfo.data.bean.RankRewards
import ff.ViewClickUtil
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import app.util.number.NumberFormatter
import image.ImageLoader
import com.hray.library.util.http.HttpObserver

class SquareCouponsNewActivity: HActivity<HMvpPresenter<*>>() {

    companion object {
        /**
         * The square id travels in the extra "id". When it is missing, initViews reads 0.
         */
        fun start(context: Context, squareId: Int) {
            context.startActivity(Intent(context, SquareCouponsNewActivity::class.java).putExtra("id", squareId))
        }
    }

    private var squareId = 0
    private var page = 1

    override fun getLayoutId(): Int = R.layout.square_activity_coupons_new

    override fun initView() {
        // The swipe-back edge is an eighth of the screen width, for example 135 px on a 1080 px
        // wide screen.
        getSwipeBackLayout()?.setEdgeSize(DensityUtils.screenWidth() / 8)

        squareId = intent.getIntExtra("id", 0)

        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).setTDataManager(object: HRefreshRecyclerLayout.TDataManager<RankRewards>() {
            override fun getItemLayoutId(): Int = R.layout.square_item_rewards

            override fun convert(baseViewHolder: BaseViewHolder, item: RankRewards) {
                val head = baseViewHolder.getView<ImageView>(R.id.iv_head)
                ImageLoader.loadImage(this@SquareCouponsNewActivity, head, item.userHeadImg)
                ViewClickUtil.setClickListener(head) {
                    // Tapping an avatar opens that user's page only when logged in and when the
                    // entry is not one's own.
                    if (UserSession.isLogin() && item.userId != UserSession.getUserId()) {
                        ScreenLinks.openUser(this@SquareCouponsNewActivity, item.userId)
                    }
                }

                baseViewHolder.setText(R.id.tv_name, item.nickname)
                baseViewHolder.setText(R.id.tv_d, NumberFormatter.formatCountShort(item.money.toString()))
                // The rank is the item's 1-based position in the adapter data, so the third row
                // shows "3".
                baseViewHolder.setText(R.id.tv_rank, (getAdapter().data.indexOf(item) + 1).toString())
            }

        })

        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).setOnRefreshListener(object: HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshRewards(true)
            }

            override fun onLoadMore() {
                refreshRewards(false)
            }
        })

        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).autoRefreshLayout()
    }

    private fun refreshRewards(isRefresh: Boolean) {
        // A refresh always requests page 1. Load-more requests the current value of page.
        val r = SquareApi.getInstance().square_rewardList(squareId, if (isRefresh) 1 else page)

        r?.`as`(RxLifecycleUtils.bindLifecycle())?.subscribe(object: HttpObserver<RankRewardList>() {
            override fun onError(e: HttpErrorException) {
                findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                // Code 2 switches to the empty state and code 3 turns off load-more. Any other
                // code only ends the refresh animation.
                if (e.code == 2) {
                    showEmptyState(true)
                } else if (e.code == 3) {
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).enableLoadMore(false)
                }
            }

            override fun onSuccess(coupons: RankRewardList) {
                findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).finishRefreshLayout()

                getTitleBar().setTitle(getString(R.string.square_rewards, coupons.totalCount))

                val list = coupons.result
                if (isRefresh) {
                    // After a refresh, page is reset to 1 and then incremented below. The next
                    // load-more therefore asks for page 2, and each later one goes up by one.
                    page = 1
                    showEmptyState(false)
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.setList(null)
                    if (list.size > 0) {
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).replaceData(list)
                    }
                } else {
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).addData(list)
                }
                page ++

                findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).enableLoadMore(coupons.pageNo < coupons.totalPage)
            }
        })
    }

    fun showEmptyState(show: Boolean) {
        if (show) {
            // Showing the empty view uses state 3. Hiding it sets the view to GONE instead of
            // choosing another state.
            findViewById<ViewState>(ViewIds.viewState).setState(3)
        } else {
            findViewById<ViewState>(ViewIds.viewState).visibility = View.GONE
        }
    }
}
