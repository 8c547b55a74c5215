/*
 * A ConstraintLayout panel that lists, per room user, the prank entries fetched for the current
 * live room, each row holding a nested list built by JokeSubAdapter. Callers open it through
 * showMainView, which stores an optional user to scroll to and runs initRole. initRole sets which
 * menu buttons show, from the local anchor and linker flags or the guild check, and only then
 * calls getData. getData refills the shared jokeList, sets the fold flags and hands the list to
 * the outer adapter. Sending one entry or the whole menu goes through the joke API, reporting back
 * through sendJokeGiftListener or a callback.
 */
package com.live.voice_room.bussness.live.features.joke.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HLinearLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.live.features.joke.JokeAnchorListActivity
import com.live.voice_room.bussness.live.features.joke.data.JokeApi
import com.live.voice_room.bussness.live.features.joke.data.SendJokeResult
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeItemBean
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeRoomBean
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import ff.ViewClickUtil
import com.alibaba.fastjson.JSON
import com.hray.library.util.http.HttpObserver
import nk.UserSession
import we.ToastUtils

class JokeMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Role codes stored in currRole by initRole.
     */
    companion object {
        const val roleNone = 0
        const val roleAnchor = 1
        const val roleLinkerGuildAnchor = 2
    }

    private var jokeAdapter: BaseQuickAdapter<JokeRoomBean, BaseViewHolder>? = null
    private var currRole = roleNone
    /**
     * Reset to 0 once getData has tried to scroll, so a later refresh does not scroll again.
     */
    private var currCheckUserId = 0L // 用于查看指定用户的数据
    /**
     * Backing list shared with the outer adapter via setList; it is cleared and refilled on each
     * successful fetch, and the send button refuses to send while it is empty.
     */
    private val jokeList: MutableList<JokeRoomBean> = arrayListOf()

    /**
     * Invoked after a single entry is sent and the balance and wealth level in UserSession are
     * updated.
     */
    var sendJokeGiftListener: (() -> Unit)? = null
    /**
     * Raw screen coordinates of the last finger-down on a child row, written by JokeSubAdapter's
     * touch listener and read by its long-press handler to place the send popup.
     */
    var clickX = 0f
    var clickY = 0f

    init {
        inflate(context, R.layout.live_joke_view_main, this)
        // 添加点击缩放
        ViewClickUtil.scalePress(findViewById<TextView>(R.id.editMenuBtn), 0.84f, 200L)
        // Opens the anchor list screen; this button is made visible only for the guild-linker role
        // in initRole.
        ViewClickUtil.setClickListener(findViewById<TextView>(R.id.editMenuBtn)) {
            JokeAnchorListActivity.start(context)
        }
        ViewClickUtil.scalePress(findViewById<TextView>(R.id.sendMenuBtn), 0.84f, 200L)
        ViewClickUtil.setClickListener(findViewById<TextView>(R.id.sendMenuBtn)) {
            if (jokeList.isEmpty()) {
                ToastUtils.show(R.string.str_empty_hint)
                return@setClickListener
            }
            // 开始送礼物
            sendJokeMenu(callback = {
                if (it) {
                    ToastUtils.show(R.string.send_joke_menu_success)
                }
            })
        }
        initAdapter()
    }

    /**
     * list是折叠显示还是全部显示：如果有两个或两个以上数量的奖项，就隐藏第二个及以后的内容
     */
    private fun handleList() {
        // Example: a user with 3 prank entries starts folded and shows one; a user with 1 entry or
        // none is never folded.
        jokeList.forEach {
            it.isFold = (it.prankList?.size ?: 0) > 1
        }
    }

    private fun getData() {
        JokeApi.getInstance().jokeRoomList(LiveRoomManager.getInstance().roomId)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<List<JokeRoomBean>>() {
                override fun onSuccess(t: List<JokeRoomBean>?) {
                    // Clearing first means a null or empty response leaves the list empty and the
                    // adapter shows no rows.
                    jokeList.clear()
                    if (!t.isNullOrEmpty()) {
                        jokeList.addAll(t)
                        // 整理数据
                        handleList()
                    }
                    jokeAdapter?.setList(jokeList)
                    var isEmpty = false
                    if (t.isNullOrEmpty()) {
                        isEmpty = true
                    }
                    showEmpty(isEmpty)

                    // 跳转指定用户的奖项位置
                    if (currCheckUserId > 0) {
                        // Scrolls to the first row whose user id matches; if none matches nothing
                        // scrolls, and the id is reset either way.
                        for (it in jokeList) {
                            if (it.userId == currCheckUserId) {
                                findViewById<RecyclerView>(R.id.rv).scrollToPosition(jokeList.indexOf(it))
                                break
                            }
                        }
                        currCheckUserId = 0
                    }
                }

                override fun onError(e: HttpErrorException?) {

                }
            })
    }

    private fun initAdapter() {
        (this.findViewById<RecyclerView>(R.id.rv).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        jokeAdapter = object : BaseQuickAdapter<JokeRoomBean, BaseViewHolder>(R.layout.live_joke_view_main_parent_item) {
            override fun convert(holder: BaseViewHolder, item: JokeRoomBean) {
                val foldImg = holder.getView<ImageView>(R.id.foldImg)
                // Flips the flag on the shared bean and rebinds only this row, which rebuilds its
                // inner adapter with the new fold state.
                foldImg.setOnClickListener {
                    item.isFold = !item.isFold
                    jokeAdapter?.notifyItemChanged(data.indexOf(item))
                }
                // The fold arrow shows only when there are at least two users and this user has at
                // least two entries; otherwise all entries show, whatever isFold holds. Example: a
                // single user with 3 entries shows all 3.
                if (jokeList.size <= 1 || (item.prankList?.size ?: 0) <= 1) {
                    foldImg.setVisibility(View.GONE)
                    initSubAdapter(holder.getView<RecyclerView>(R.id.rv), item, false)
                } else {
                    foldImg.setVisibility(View.VISIBLE)
                    foldImg.setImageResource(if (item.isFold) R.mipmap.ic_joke_list_down else R.mipmap.ic_joke_list_up)
                    initSubAdapter(holder.getView<RecyclerView>(R.id.rv), item, item.isFold)
                }
            }
        }
        val lm = object : LinearLayoutManager(context) {}
        this.findViewById<RecyclerView>(R.id.rv).layoutManager = lm
        this.findViewById<RecyclerView>(R.id.rv).adapter = jokeAdapter
    }

    private fun initSubAdapter(rv: RecyclerView, item: JokeRoomBean, isFold: Boolean) {
        // A new inner adapter is created on every bind of the outer row.
        val adapter = JokeSubAdapter(item, this, rv)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(context)
        // 跟据折叠状态展示数据
        val list = if (isFold) {
            // Folded rows show only the first entry; this branch is reached only when the list has
            // at least two items.
            item.prankList?.subList(0, 1)
        } else {
            item.prankList
        }
        adapter.setList(list)
    }

    private fun initRole() {
        // 先默认显示
        findViewById<HLinearLayout>(R.id.sendJokeLayout).setVisibility(View.VISIBLE)
        // Viewers who are neither anchor nor linker skip the guild request: the send layout and
        // edit button are hidden and the list loads at once.
        if (!LiveRoomManager.getInstance().isAnchor && !LiveVoiceLinkerManager.getInstance().isLinker) {
            findViewById<HLinearLayout>(R.id.sendJokeLayout).setVisibility(View.GONE)
            findViewById<TextView>(R.id.editMenuBtn).setVisibility(View.GONE)
            currRole = roleNone
            getData()
            return
        }
        UserApi.getInstance().verifyGuild()
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<String>() {
                override fun onSuccess(t: String?) {
                    val jObject = JSON.parseObject(t)
                    val isGuildPerson = jObject.getInteger("isGuildPerson")
                    // Only isGuildPerson equal to 1 together with user type 2 makes the edit
                    // button visible; any other response falls back to roleNone.
                    if (isGuildPerson == 1 && UserSession.getUserType() == 2) {
                        currRole = roleLinkerGuildAnchor
                        findViewById<TextView>(R.id.editMenuBtn).setVisibility(View.VISIBLE)
                    } else {
                        currRole = roleNone
                        findViewById<TextView>(R.id.editMenuBtn).setVisibility(View.GONE)
                    }
                    // 如果是主播，显示发送赞爆
                    if (isBigAnchorRole()) {
                        findViewById<TextView>(R.id.sendMenuBtn).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<TextView>(R.id.sendMenuBtn).setVisibility(View.GONE)
                    }
                    // The list is requested only after the guild check settles, so the buttons
                    // are already set when rows bind.
                    getData()
                }

                override fun onError(e: HttpErrorException?) {
                    // On a failed guild check the edit button is hidden, the send button still
                    // follows the anchor flag, and the list loads regardless.
                    currRole = roleNone
                    findViewById<TextView>(R.id.editMenuBtn).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.sendMenuBtn).setVisibility(if (isBigAnchorRole()) View.VISIBLE else View.GONE)
                    getData()
                }
            })
    }

    /**
     * Each call re-runs the role check and refetches the list.
     */
    fun showMainView(currCheckUserId: Long = 0) {
        // 用于进入页面时定位到指定的用户位置，为0则不定位
        this.currCheckUserId = currCheckUserId
        initRole()
    }

    /**
     * Only the room anchor counts here; it gates the send-menu button and the long-press popup in
     * JokeSubAdapter.
     */
    fun isBigAnchorRole() = LiveRoomManager.getInstance().isAnchor

    fun sendJoke(item: JokeRoomBean, subItem: JokeItemBean) {
        // Sends one entry to the row's user, passing sender id, entry id, room id and current PK
        // state as strings; the observer is set to show errors.
        JokeApi.getInstance()
            .sendJoke(item.userId, UserSession.getUserId().toString(), subItem.id.toString(), LiveRoomManager.getInstance().roomId.toString(), LiveAnchorPkManager.getInstance().currPkState.toString())
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object :
                HttpObserver<SendJokeResult>(HttpObserver.ApiObserverOptions().setShowError(true)) {
                override fun onSuccess(t: SendJokeResult?) {
                    // A null result skips both the balance update and the listener.
                    if (t != null) {
                        // 更新余额
                        UserSession.setDiamondBalance(t.diamondAalance)
                        UserSession.getUserInfo().wealthLevel = t.wealthLevel
                        sendJokeGiftListener?.invoke()
                    }
                }

                override fun onError(e: HttpErrorException?) {

                }
            })
    }

    /**
     * 赠送奖项
     */
    fun sendJokeMenu(userId: Long? = null, callback: ((Boolean) -> Unit)? = null) {
        // userId is null from the send button, so the request is room-wide; the long-press popup
        // passes the row's user id instead.
        JokeApi.getInstance().jokeSendMenu(LiveRoomManager.getInstance().roomId, userId)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
                override fun onSuccess(t: Any?) {
                    callback?.invoke(true)
                }

                override fun onError(e: HttpErrorException?) {
                    callback?.invoke(false)
                }
            })
    }

    private fun showEmpty(isEmpty: Boolean) {
        // An empty result sets the state view; a non-empty result hides it.
        if (isEmpty) {
            findViewById<ViewState>(R.id.empty).setState(3)
        } else {
            findViewById<ViewState>(R.id.empty).setVisibility(View.GONE)
        }
    }
}
