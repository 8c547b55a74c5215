/*
 * Lists the signed-in user's guards from the guardian/my/list endpoint in a paged refresh layout,
 * titled with the user's nickname followed by the guards string. loadGuardList sets up the
 * endpoint, an inline row binder and a page listener, then requests the data. The page listener
 * only toggles the empty message.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.bean.MyListGuard
import nk.StringUtils
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import we.TimeFormat
import image.ImageLoader

class MyGuardNewActivity : HActivity<HMvpPresenter<*>>() {

    override fun getLayoutId() = R.layout.user_activity_my_guard

    override fun useEventBus(): Boolean = false

    override fun initView() {

        findViewById<AppCompatTextView>(ViewIds.titleText).text =
            UserSession.nickname() + getString(R.string.guards)

        loadGuardList()
    }

    private fun loadGuardList() {
        val pageLayout = findViewById<HPageRefreshRecyclerLayout<MyListGuard.Result>>(ViewIds.refreshLayout)
        pageLayout.initHttpInfo("guardian/my/list", MyListGuard.Result::class.java)
        // Each row shows the avatar, the nickname and the expiry time formatted with the app's
        // date pattern.
        pageLayout.setTDataManager(object : HRefreshRecyclerLayout.TDataManager<MyListGuard.Result>() {
            override fun getItemLayoutId(): Int = R.layout.user_item_guard_list
            override fun convert(
                holder: BaseViewHolder,
                item: MyListGuard.Result
            ) {
                ImageLoader.loadImage(this@MyGuardNewActivity, holder.getView<ImageView>(R.id.iv_head), item.headimgUrl)
                holder.setText(R.id.tv_name, item.nickname)
                holder.setText(R.id.tv_end_time, StringUtils.formatTime(item.expireTime, TimeFormat.datePattern()))
            }

        })
        pageLayout.setOnPageListener(object : HPageRefreshRecyclerLayout.OnPageListener<MyListGuard.Result> {
            // Loaded pages get no extra processing on this screen.
            override fun onPageLoaded(data: MutableList<MyListGuard.Result>?, hasMore: Boolean) {
            }

            override fun onEmptyChanged(isEmpty: Boolean) {
                showEmptyView(isEmpty)
            }

        })
        // Called last, once the endpoint, the binder and the listener are all registered.
        pageLayout.getData()
    }

    /**
     * The empty text is visible only while the list reports empty.
     */
    private fun showEmptyView(isEmpty: Boolean) {
        findViewById<AppCompatTextView>(ViewIds.emptyText).visibility =
            if (isEmpty) View.VISIBLE else View.GONE
    }

    companion object {
        fun start(context: Context?) {
            // A null context is ignored, so callers holding an optional context can call this
            // directly.
            if (context == null) return
            val intent = Intent(context, MyGuardNewActivity::class.java)
            context.startActivity(intent)
        }
    }

}
