/*
 * Fetches the user's fan list page by page from UserApi and shows it in an HRefreshRecyclerLayout,
 * where each row shows an avatar, name, signature, gender and age, and a live badge. initView
 * first installs the row binder, then hooks the layout's load callback to loadFanList, and only
 * then requests the first page. loadFanList shares the pageIndex field with its own callbacks: a
 * refresh always asks for page 1 and resets the counter, while a load-more asks for the stored
 * page and advances it only on success. Rows link to the fan's live room and to the fan's profile
 * page.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.app.GenderUtil
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.AttentionListResult
import com.live.voice_room.common.widget.GenderAgeView
import com.fengyou.books.R.id as ViewIds
import we.ToastUtils
import image.ImageLoader
import com.hray.library.util.http.HttpObserver

class UserFanListActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, UserFanListActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Page length requested each time, and also the threshold that decides whether another page
     * may exist.
     */
    private val pageSize = 15
    /**
     * Next page number to request on load-more. It is set to 2 after any successful refresh and
     * raised by one after each successful load-more, so a failed request leaves it unchanged and
     * the same page is asked for again.
     */
    private var pageIndex = 1

    override fun getLayoutId(): Int {
        return R.layout.user_activity_fan_list
    }

    private fun loadFanList(isRefresh: Boolean) {
        // This local value shadows the field, so a refresh asks for page 1 without touching the
        // stored counter until the response arrives.
        val pageIndex = if (isRefresh) 1 else this.pageIndex
        UserApi.getInstance().getUserFanList(pageIndex, pageSize)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<AttentionListResult>() {
                override fun onError(error: HttpErrorException) {
                    // The refresh or load-more indicator is stopped before the error is inspected,
                    // so every error path leaves the layout idle.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    // code 2 shows the empty state, code 3 stops loading more pages
                    when (error.code) {
                        2 -> {
                            findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout)
                                .replaceData(null)
                            setEmptyState()
                        }
                        3 -> {
                            findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout)
                                .enableLoadMore(false)
                        }
                        else -> {
                            // Any other code keeps the current rows and the load-more setting as
                            // they are, and only shows the server message.
                            ToastUtils.show(error.message)
                        }
                    }
                }

                override fun onSuccess(t: AttentionListResult) {
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout)
                        .finishRefreshLayout()
                    if (isRefresh) {
                        // Page 1 has just been shown, so the next load-more must request page 2.
                        this@UserFanListActivity.pageIndex = 2
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout)
                            .replaceData(t.result)
                    } else {
                        // Example: after a refresh the counter is 2, so a load-more requests page
                        // 2 and on success moves the counter to 3.
                        this@UserFanListActivity.pageIndex++
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).addData(t.result)
                    }
                    // A full page suggests more data: 15 rows keep load-more on, and 9 rows turn
                    // it off. A final page of exactly 15 rows still leaves load-more on, so one
                    // further request is made.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout)
                        .enableLoadMore(t.result.size >= pageSize)
                }
            })
    }

    private fun setEmptyState() {
        // Switches the page's state view. It is only called after the list has been cleared for
        // error code 2.
        findViewById<ViewState>(ViewIds.viewState).setState(3)
    }

    override fun initView() {
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).setTDataManager(object : HRefreshRecyclerLayout.TDataManager<AttentionListResult.AttentionBean>() {
            override fun getItemLayoutId(): Int {
                return R.layout.user_item_attention
            }

            override fun convert(holder: BaseViewHolder, t: AttentionListResult.AttentionBean) {
                // The click listener is attached on every bind, even when the icon is hidden, so a
                // reused row always opens the room of the fan currently bound to it.
                val liveTypeIv = holder.getView<AppCompatImageView>(R.id.liveTypeIv)
                liveTypeIv.setOnClickListener {
                    LiveStartHelperNew.enterLiveActivity(
                        this@UserFanListActivity,
                        LiveStartConfigBuilder().apply { setRoomId(t.userFollowTag) }
                    )
                }
                // userFollowTag doubles as the room id passed above. A positive value shows the
                // live badge, while zero or a negative value hides it, so the room click cannot be
                // reached.
                if (t.userFollowTag > 0L) {
                    liveTypeIv.visibility = View.VISIBLE
                    ImageLoader.loadImage(this@UserFanListActivity, liveTypeIv, R.mipmap.icon_liveing)
                } else {
                    liveTypeIv.visibility = View.GONE
                }

                // headimgUrl may hold several comma-separated URLs, and only the first is loaded,
                // so "a.png,b.png" shows a.png.
                if (t.headimgUrl.indexOf(",") != -1) {
                    val urlList = t.headimgUrl.split(",")
                    ImageLoader.loadImage(
                        this@UserFanListActivity,
                        holder.getView<ImageView>(R.id.userHeaderImg),
                        urlList[0]
                    )
                } else {
                    ImageLoader.loadImage(
                        this@UserFanListActivity,
                        holder.getView<ImageView>(R.id.userHeaderImg),
                        t.headimgUrl
                    )
                }
                holder.setText(R.id.userNameTv, t.nickname)
                holder.setText(R.id.userSignTv, t.personalSign)
                holder.getView<GenderAgeView>(R.id.genderView)
                    .setGenderAndAge(GenderUtil.isMale(t.sex), t.age)
                // The whole row opens the fan's profile by userId, and
                // UserMainActivity.startWithId does nothing unless the session passes its login
                // check.
                holder.getView<View>(R.id.rootView)
                    .setOnClickListener { UserMainActivity.startWithId(this@UserFanListActivity, t.userId) }
            }

        })
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout)
            .setOnLoadDataListener { loadFanList(it) }
        // The first load runs as a refresh, after the binder and listener are in place, so the
        // first page replaces any rows and sets pageIndex to 2.
        loadFanList(true)
    }
}
