/*
 * Lists the anchor's own jokes and reloads them from JokeApi on every onResume. Each row can be
 * opened in JokeEditActivity, deleted, toggled between status 1 and 2, or dragged to a new
 * position. Delete and toggle change the adapter only after the server succeeds. Reordering works
 * the other way round: DragSortHelper moves rows locally first, the new position is then sent, and
 * the list is reloaded if that request fails. The adapter is created in initView, and until then
 * the safe calls on it do nothing. Views come through findCachedView, which stores findViewById
 * results in viewCache.
 */
package com.live.voice_room.bussness.live.features.joke

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.menulayout.SwipeMenuLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.features.joke.data.JokeApi
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeItemBean
import common.DragSortHelper
import ff.setClickListener
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import image.ImageLoader
import nk.StringUtils
import we.ToastUtils

class JokeAnchorListActivity : HActivity<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = R.layout.live_joke_activity_my_list

    override fun showDefaultTitleBar(): Boolean = false

    override fun onResume() {
        super.onResume()
        // Reloading here means changes made in JokeEditActivity show once the user returns.
        loadJokeList()
    }

    private var adapter: BaseQuickAdapter<JokeItemBean, BaseViewHolder>? = null
    var dragCallback: DragSortHelper<JokeItemBean>? = null

    /**
     * These getters go through findCachedView on each access, and !! throws if the id is missing
     * from the layout.
     */
    private val ivAdd: ImageView get() = findCachedView(ViewIds.addJokeBtn)!!
    private val rv: RecyclerView get() = findCachedView(ViewIds.recyclerView)!!
    private val stateView: ViewState get() = findCachedView(ViewIds.viewState)!!

    /** view 容器 */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * These hold the first source and the latest target of one drag; -1 means no drag is in
     * progress.
     */
    private var dragFrom: Int = -1
    private var dragTo: Int = -1

    /** 点击增加加油包 */
    private fun openJokeEdit(view: View) {
        JokeEditActivity.start(this)
    }

    /** 获取自己的加油包列表 */
    private fun loadJokeList() {
        JokeApi.getInstance().jokeList()?.`as`(RxLifecycleUtils.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any?>() {
                // A load failure shows the same empty state as an empty list.
                override fun onError(e: HttpErrorException?) {
                    showEmptyState(true)
                }

                override fun onSuccess(bean: Any?) {
                    handleJokeList(bean as List<JokeItemBean>?)
                }

                private fun handleJokeList(data: List<JokeItemBean>?) {
                    showEmptyState(data.isNullOrEmpty())
                    adapter?.setList(data)
                }
            })
    }


    /** 删除 */
    private fun deleteJoke(id: Long, pos: Int) {
        // pos is the adapter index found at click time, and the row is removed only after the
        // server confirms.
        JokeApi.getInstance().jokeDel(id.toString())?.`as`(RxLifecycleUtils.bindLifecycle(this))
            ?.subscribe(object : HttpObserver<Any?>() {
                override fun onError(e: HttpErrorException?) {
                    ToastUtils.show(
                        e?.message
                    )
                }

                override fun onSuccess(bean: Any?) {
                    ToastUtils.show(getString(R.string.delete_success))
                    adapter?.removeAt(pos)
                }
            })
    }

    /** 屏蔽 */
    private fun shieldJoke(id: Long, status: Int, pos: Int) {
        // Status 1 becomes 2 and any other value becomes 1; the old status goes to the observer so
        // it can pick the toast.
        val newStatus = if (status == 1) 2 else 1
        JokeApi.getInstance().jokeShield(id, newStatus).`as`(RxLifecycleUtils.bindLifecycle(this))
            .subscribe(
                ShieldResultObserver(
                    status,
                    this@JokeAnchorListActivity,
                    pos
                )
            )
    }

    /**
     * The class is nested rather than inner, so it receives the activity explicitly in order to
     * reach adapter and getString.
     */
    class ShieldResultObserver(
        private val status: Int,
        private val activity: JokeAnchorListActivity,
        private val pos: Int
    ) : HttpObserver<Any?>() {
        override fun onError(e: HttpErrorException?) {
            ToastUtils.show(
                e?.message
            )
        }

        /**
         * The toast follows the old status: 1 shows the shield-success text, anything else the
         * relieve text. The item then receives the same toggled status sent to the server, and the
         * row is redrawn.
         */
        override fun onSuccess(bean: Any?) {
            ToastUtils.show(
                if (status == 1) {
                    activity.getString(R.string.send_joke_shield_success)
                } else {
                    activity.getString(R.string.send_joke_shield_relieve)
                }
            )
            val item = activity.adapter?.data?.get(pos)
            item?.status = if (status == 1) 2 else 1
            activity.adapter?.notifyItemChanged(pos)
        }
    }

    /** 移动加油包的 item */
    private fun updateJokeSeq(id: Long, seq: Int) {
        JokeApi.getInstance().jokeUpdateSeq(id.toString(), seq.toString())
            ?.`as`(RxLifecycleUtils.bindLifecycle(this))?.subscribe(object : HttpObserver<Any?>() {
                // DragSortHelper has already reordered the local list, so a failure reloads the
                // list to restore the server's order.
                override fun onError(e: HttpErrorException?) {
                    ToastUtils.show(
                        e?.message
                    )
                    // 同步失败回退
                    loadJokeList()
                }

                // Nothing to do on success, because the local order already matches.
                override fun onSuccess(bean: Any?) {

                }
            })
    }

    /**
     * State 3 is used for an empty list or a load error; otherwise the whole state view is hidden.
     */
    private fun showEmptyState(isShow: Boolean) {
        if (isShow) {
            stateView.setState(3)
        } else {
            stateView.visibility = View.GONE
        }
    }

    /**
     * On a cache miss, findViewById runs and only a non-null result is stored, so a missing id is
     * looked up again on every call.
     */
    fun <T : View> findCachedView(id: Int): T? {
        return viewCache[id] as? T ?: findViewById<T>(id)?.also {
            viewCache[id] = it
        }
    }

    override fun initView() {
        ivAdd.setClickListener {
            openJokeEdit(it)
        }


        // The state view starts in state 0 until loadJokeList reports back.
        stateView.setState(0)

        adapter = object : BaseQuickAdapter<JokeItemBean, BaseViewHolder>(
            R.layout.live_joke_my_list_item
        ) {
            override fun convert(holder: BaseViewHolder, item: JokeItemBean) {
                holder.setText(R.id.jokeNameTv, item.themeContent)
                holder.setText(R.id.giftNameTv, item.giftName)
                holder.setText(R.id.giftNumTv, "x${item.giftQuantity}")
                val diamondNum = item.diamondNum
                holder.setText(
                    R.id.diamondTv,
                    getString(R.string.joke_diamond_format, StringUtils.formatNumber(diamondNum.toString()))
                )
                ImageLoader.loadImage(context, holder.getView(R.id.giftIconImg), item.iconUrl)
                /** 未屏蔽 */
                if (item.status == 1) {
                    holder.getView<ImageView>(R.id.visibleBtn)
                        .setImageResource(R.mipmap.ic_joke_edit_hide)
                    holder.getView<View>(R.id.shieldLL).visibility = View.GONE
                } else {
                    /** 屏蔽了 */
                    holder.getView<ImageView>(R.id.visibleBtn)
                        .setImageResource(R.mipmap.ic_joke_edit_show)
                    holder.getView<View>(R.id.shieldLL).visibility = View.VISIBLE
                }
                holder.getView<View>(R.id.rootView).setOnClickListener {
                    JokeEditActivity.start(this@JokeAnchorListActivity, item)
                }
                holder.getView<View>(R.id.delBtn).setOnClickListener {
                    // getItemPosition runs at click time, so deletes and drags since binding do
                    // not leave a stale index.
                    deleteJoke(item.id, getItemPosition(item))
                }
                holder.getView<View>(R.id.visibleBtn).setOnClickListener {
                    shieldJoke(item.id, item.status, getItemPosition(item))
                }
                // While the swipe menu is open, dragging is turned off so the two gestures don't
                // conflict.
                holder.getView<SwipeMenuLayout>(R.id.swipeLayout).setSwipeMenuStateListener {
                    System.out.println(it)
                    /** 侧滑过程中禁止拖动 */
                    dragCallback?.isDragEnabled = !it
                }
            }
        }

        rv.adapter = adapter
        dragCallback = DragSortHelper(this, adapter?.data, adapter, object :  DragSortHelper.Callback {
            // Only the first onMove of a drag sets dragFrom, while dragTo follows every step;
            // moving 1→2 and then 2→3 leaves dragFrom 1 and dragTo 3.
            override fun onMove(from: Int, to: Int) {
                // 第一次 onMove：保存原始位置
                if (dragFrom == -1) {
                    dragFrom = from
                }
                // 持续更新目标位置
                dragTo = to
            }

            override fun onDragEnd() {
                println("$dragFrom   $dragTo")
                // 正常移动（过滤无效操作）
                if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                    // After the move, the dragged item sits at dragTo. Moving up sends dragTo as
                    // seq and moving down sends dragTo + 1: 1→3 sends 4, while 3→1 sends 1.
                    updateJokeSeq(adapter!!.data[dragTo].id, if(dragFrom > dragTo) dragTo else dragTo + 1)
                }
                // 重置状态
                dragFrom = -1
                dragTo = -1
            }
        })
        // dragCallback must be set before this line, because the helper is built from it.
        ItemTouchHelper(dragCallback!!).attachToRecyclerView(rv)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, JokeAnchorListActivity::class.java))
        }
    }
}
