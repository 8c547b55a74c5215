/*
 * Shows the signed-in user's followed accounts as a paged list inside HRefreshRecyclerLayout.
 * convert binds each row: the avatar, name, signature, gender and age, and a live icon that opens
 * the followed room. Each row also opens that user's profile when tapped. The refresh layout calls
 * loadAttentionList with a refresh flag. onResume starts the first load and repeats a page-1
 * refresh on every later resume, as long as the user is logged in. pageIndex holds the next page
 * to fetch, and only a successful response advances it.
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
import com.live.voice_room.main.view.activity.MainActivity
import nk.UserSession
import com.hray.library.util.http.HttpObserver
import image.ImageLoader
import com.fengyou.books.R.id as ViewIds
import we.ToastUtils

class UserAttentionListActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * The next page to request on load-more; pages start at 1. Refresh always asks for page 1 and
     * resets this to 2. Each load-more that succeeds increments it.
     */
    private var pageIndex = 1 // 页Index
    private val pageSize = 15 // 页Size

    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(context, UserAttentionListActivity::class.java)
            )
        }
    }

    override fun getLayoutId() = R.layout.user_activity_attention_list

    override fun initView() {
        findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout)
            .setTDataManager(object :
                HRefreshRecyclerLayout.TDataManager<AttentionListResult.AttentionBean>() {
                override fun getItemLayoutId() = R.layout.user_item_attention

                // Rows are recycled, so each branch below sets the live icon's visibility
                // explicitly. Otherwise a row could keep the icon from the item it showed before.
                override fun convert(holder: BaseViewHolder, t: AttentionListResult.AttentionBean) {
                    val liveTypeIv = holder.getView<AppCompatImageView>(R.id.liveTypeIv)
                    liveTypeIv.setOnClickListener {
                        LiveStartHelperNew.enterLiveActivity(this@UserAttentionListActivity, LiveStartConfigBuilder().apply {
                            this.setRoomId(t.userFollowTag)
                        })
                    }
                    // A userFollowTag above 0 shows the live icon and is also used as the room id
                    // when the icon is clicked. At 0 or below, the icon is GONE, so its click
                    // listener never fires.
                    if(t.userFollowTag > 0) {
                        liveTypeIv.visibility = View.VISIBLE
                        ImageLoader.loadImage(
                            this@UserAttentionListActivity,
                            liveTypeIv,
                            R.mipmap.icon_liveing
                        )
                    }else {
                        liveTypeIv.visibility = View.GONE
                    }

                    // When headimgUrl holds several comma-separated URLs, only the first is
                    // loaded. For example, "a.jpg,b.jpg" loads "a.jpg".
                    if (t.headimgUrl.indexOf(",") != -1) {
                        val s: List<String> = t.headimgUrl.split(",")
                        ImageLoader.loadImage(
                            this@UserAttentionListActivity,
                            holder.getView<ImageView>(R.id.userHeaderImg),
                            s[0]
                        )
                    } else {
                        ImageLoader.loadImage(
                            this@UserAttentionListActivity,
                            holder.getView<ImageView>(R.id.userHeaderImg),
                            t.headimgUrl
                        )
                    }
                    holder.setText(R.id.userNameTv, t.nickname)
                    holder.setText(R.id.userSignTv, t.personalSign)
                    holder.getView<GenderAgeView>(R.id.genderView).setGenderAndAge(
                        GenderUtil.isMale(t.sex), t.age
                    )
                    // Opens the profile of the followed user, using followUserId from this row.
                    holder.getView<View>(R.id.rootView).setOnClickListener{
                        UserMainActivity.startWithId(this@UserAttentionListActivity, t.followUserId)
                    }
                }
            })
        findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout)
            .setOnLoadDataListener { isRefresh: Boolean ->
                loadAttentionList(isRefresh)
            }
    }

    fun loadAttentionList(isRefresh: Boolean) {
        // Refresh always fetches page 1. Load-more fetches pageIndex, which an error leaves
        // unchanged, so a retry asks for the same page again.
        val targetPage: Int = if (isRefresh) 1 else pageIndex
        UserApi.instance
            .getUserAttentionList(targetPage, pageSize)
            .`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(object : HttpObserver<AttentionListResult>() {
                override fun onError(e: HttpErrorException) {
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).finishRefreshLayout()
                    // The refresh indicator is stopped before branching. Code 2 clears the list
                    // and shows the empty state. Code 3 only turns off load-more. Any other code
                    // shows the error message as a toast.
                    when (e.code) {
                        2 -> {
                            findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).replaceData(null)
                            showEmptyView()
                        }

                        3 -> {
                            findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).enableLoadMore(
                                false
                            )
                        }

                        else -> {
                            ToastUtils.show(e.message)
                        }
                    }
                }

                override fun onSuccess(t: AttentionListResult) {
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).finishRefreshLayout()
                    // For example: a refresh fetches page 1, replaces the list, and sets pageIndex
                    // to 2. The next load-more fetches page 2, appends it, and sets pageIndex to
                    // 3.
                    if (isRefresh) {
                        pageIndex = 2
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).replaceData(t.result)
                    } else {
                        pageIndex++
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).addData(t.result)
                    }
                    // Load-more stays on only when the page came back full. 15 items keeps it
                    // enabled; 9 items disables it, because no further page is expected.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refresh_layout).enableLoadMore(
                        t.result.size >= pageSize
                    )
                }

            })
    }

    private fun showEmptyView() {
        // Switches the state view to state 3, then shows the button inside it that opens
        // MainActivity with argument 0.
        findViewById<ViewState>(ViewIds.view_state)!!.setState(3)
        val btn = findViewById<ViewState>(ViewIds.view_state)!!
            .findViewById<View>(R.id.toVoiceHallBtn)
        btn.visibility = View.VISIBLE
        btn.setOnClickListener {
            MainActivity.Companion.start(this, 0)
        }
    }

    public override fun onResume() {
        super.onResume()
        // Runs on the first resume after initView as well as on every return to this screen. Each
        // time it reloads from page 1, so changes made elsewhere appear when the user comes back.
        if(!UserSession.isLogin()) return
        loadAttentionList(true)
    }
}
