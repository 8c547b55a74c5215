/*
 * Shows a positioned popup listing who can receive a gift in the current live room, and reports
 * the choice through OnActionClickListener. onCreate sets up an optional all-mic entry, a
 * clickable person list with a footer, then loads the list once. In video live the list comes from
 * the room's person list; otherwise it comes from the voice link-mic list, optionally headed by
 * the anchor. When data arrives, the first entry is reported to the listener as already chosen,
 * before any tap. The three flags are read only in onCreate, so they must be set before the popup
 * is created.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveOnlineNewActivity
import com.lxj.xpopup.core.PositionPopupView
import ff.ViewClickUtil
import nk.StringUtils
import nk.UserSession
import image.ImageLoader
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import we.ToastUtils

import java.util.LinkedList

class SendGiftPersonDialog(context: Context) : PositionPopupView(context) {

    companion object

    /**
     * Read once in onCreate: controls whether the all-mic entry is visible at all.
     */
    private var isShowAllMicView = false
    /**
     * When false, the all-mic entry is drawn at 0.3 alpha and gets no click listener, so it looks
     * disabled and tapping it does nothing.
     */
    private var isEnableAllMicView = false

    // 为true时在列表首位加入主播
    private var hasSendUserInfo = false

    /**
     * Callbacks for the three ways a recipient can be picked; each pick made by a tap is followed
     * by dismiss().
     */
    interface OnActionClickListener {
        fun onPersonSelected(person: LivePersonList.LivePerson)
        fun onVoiceLianmaiSelected(bean: VoiceLianmaiBean)
        fun onAllMicSelected(person: LivePersonList.LivePerson)
    }

    private var onActionClickListener: SendGiftPersonDialog.OnActionClickListener? = null

    /**
     * Caps the list at a fixed 240dp only when there are more than 6 rows; with 6 or fewer the
     * layout height is left as inflated. For example, 8 people gives 240dp, while 5 leaves it
     * unchanged.
     */
    private fun setRecyclerViewHeight(count: Int) {
        if (count > 6) {
            run {
                val layoutParams: ViewGroup.LayoutParams = findViewById<RecyclerView>(ViewIds.rv_person).layoutParams
                layoutParams.height = DensityUtils.dp2px(240f.toFloat())
                findViewById<RecyclerView>(ViewIds.rv_person).layoutParams = layoutParams
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_gift_send_person
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<AppCompatTextView>(ViewIds.tv_all_mic)
            .visibility = if (isShowAllMicView) View.VISIBLE else View.GONE
        findViewById<AppCompatTextView>(ViewIds.tv_all_mic)
            .alpha = if (isEnableAllMicView) 1.0f else 0.3f
        if (isEnableAllMicView) {
            ViewClickUtil.setClickListener(findViewById<AppCompatTextView>(ViewIds.tv_all_mic)) {
                // The all-mic choice is sent as a placeholder person whose userId is -1 instead of
                // a real user.
                onActionClickListener?.onAllMicSelected(
                    LivePersonList.LivePerson().apply { userId = -1L }
                )
                dismiss()
            }
        }

        val personAdapter = PersonAdapter()
        personAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, _: View, position: Int ->
            (adapter.data[position] as LivePersonList.LivePerson).let {
                // Tapping yourself shows a toast and returns early, so the listener is not called
                // and the dialog stays open.
                if (it.userId == UserSession.getUserId()) {
                    ToastUtils.show(R.string.can_not_give_myself)
                    return@let
                }
                onActionClickListener?.onPersonSelected(it)
                dismiss()
            }
        }
        findViewById<RecyclerView>(ViewIds.rv_person).adapter = personAdapter

        // The footer is added as a plain TextView built in code. Tapping it opens
        // LiveOnlineNewActivity and closes this popup.
        val footer = TextView(context)
        footer.text = context.getString(R.string.read_more)
        footer.gravity = Gravity.CENTER
        footer.setTextColor(Color.parseColor("#80ffffff"))
        footer.textSize = 11f
        footer.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(30f))
        footer.setPaddingRelative(0, 0, 0, DensityUtils.dp2px(3f))
        footer.setOnClickListener {
            LiveOnlineNewActivity.start(
                context,
                1
            )
            dismiss()
        }
        personAdapter.setFooterView(footer)

        // The room type decides the data source. Both requests are bound through RxLifecycleUtils
        // and fill the same adapter.
        if (LiveRoomManager.getInstance().isVideoLive) {
            LiveApi.getInstance()
                .livePresonList(LiveRoomManager.getInstance().roomId, 1, 1, 8)
                .`as`(RxLifecycleUtils.bindLifecycle())
                .subscribe(object : HttpObserver<LivePersonList>() {
                    // Request errors are ignored, so the list simply stays empty.
                    override fun onError(e: HttpErrorException) {
                    }

                    override fun onSuccess(livePeople: LivePersonList) {
                        // A null or empty result leaves the list empty and preselects no one.
                        // Otherwise result[0] is passed to onPersonSelected before the rows are
                        // shown.
                        if (livePeople.result != null) {
                            val size = livePeople.result!!.size
                            if (size > 0) {
                                onActionClickListener?.onPersonSelected(livePeople.result!![0])
                                setRecyclerViewHeight(livePeople.result!!.size)
                                personAdapter.setList(livePeople.result!!)
                            }
                        }
                    }
                })
        } else {
            LiveApi.getInstance()
                .voiceLianMaiList(
                    LiveRoomManager.getInstance().roomId.toString()
                )
                ?.`as`(RxLifecycleUtils.bindLifecycle())?.subscribe(
                    object : HttpObserver<MutableList<VoiceLianmaiBean>?>() {
                        override fun onError(e: HttpErrorException) {
                        }

                        override fun onSuccess(result: MutableList<VoiceLianmaiBean>?) {
                            // Every link-mic entry is copied into a LivePerson, so one adapter
                            // type serves both room types.
                            val list: MutableList<LivePersonList.LivePerson> = LinkedList()
                            if (hasSendUserInfo) {
                                // If the room info or its anchor info is missing, onSuccess
                                // returns here and nothing is listed, not even the link-mic users.
                                val roomInfo: LiveRoomInfo = LiveRoomManager.getInstance().roomInfo ?: return
                                val liveUserInfo: LiveAnchorInfo = roomInfo.liveUserInfo ?: return
                                val livePerson: LivePersonList.LivePerson = LivePersonList.LivePerson()
                                livePerson.headimgUrl = liveUserInfo.headimgUrl
                                livePerson.nickname = liveUserInfo.nickname
                                livePerson.userId = liveUserInfo.userId
                                list.add(livePerson)
                            }

                            // The preselected entry is the first link-mic user, never the
                            // prepended anchor. For example, with the anchor prepended and 3
                            // link-mic users, the list holds 4 rows and result[0] is reported.
                            if (result != null && result.isNotEmpty()) {
                                onActionClickListener?.onVoiceLianmaiSelected(result[0])
                                for (i in result.indices) {
                                    val livePerson = LivePersonList.LivePerson()
                                    livePerson.headimgUrl = result[i].headimgUrl
                                    livePerson.nickname = result[i].nickname
                                    livePerson.userId = result[i].userId
                                    list.add(livePerson)
                                }
                            }
                            // The height check uses the combined count, so the anchor row counts
                            // toward the more-than-6 threshold.
                            setRecyclerViewHeight(list.size)
                            personAdapter.setList(list)
                        }
                    })
        }
    }

    class PersonAdapter : BaseQuickAdapter<LivePersonList.LivePerson, BaseViewHolder>(R.layout.item_dialog_person) {
        /**
         * Each row shows the avatar URL after StringUtils.formatUrl, plus the nickname.
         */
        override fun convert(helper: BaseViewHolder, person: LivePersonList.LivePerson) {
            val headView = helper.getView<ImageView>(R.id.iv_head)
            val nameView = helper.getView<TextView>(R.id.tv_name)

            ImageLoader.loadImage(context, headView, StringUtils.formatUrl(person.headimgUrl))
            nameView.text = person.nickname
        }
    }
}
