/*
 * Shows a bottom popup of actions on another user's avatar in a live room, with one row per Item,
 * and each row runs the action matching its id and then closes the popup. show and showVoice
 * choose the action set, from clickImgHandler or voiceClickImgHandler, based on the room kind and
 * on whether the current user is the anchor. Before the popup is shown they also set userId, the
 * listener and itemList, because onCreate reads the lateinit itemList. onPositionClick maps an id
 * to one method, and each method calls a manager or LiveApi with userId and reports the result
 * through a toast. Only adminAdd notifies ActionCallback, and only on success.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fengyou.books.R
import com.hray.library.ui.dialog.tips.TipsDialog
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import app.live.dialog.AdminManager
import app.live.dialog.BlackListManager
import app.live.dialog.LinkerManager
import app.live.dialog.LiveTipsDialogs
import app.live.dialog.ShangMaiManager
import kh.ResultCallback
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class UserHeaderClickDialog(context: Context) : BottomPopupView(context), View.OnClickListener {

    /**
     * id is the action code that onPositionClick switches on (1 to 6), value is the row label, and
     * color is an already resolved color int.
     */
    data class Item(val id: Int, val value: String, val color: Int)

    /**
     * This must be assigned before the popup is created, otherwise onCreate throws. show and
     * showVoice assign it before calling XPopup.
     */
    private lateinit var itemList: List<Item>

    /**
     * Called only from the success path of adminAdd.
     */
    private var onActionListener: ActionCallback? = null

    /**
     * The target user for every action. It stays 0 until show or showVoice sets it.
     */
    private var userId: Long = 0L

    override fun getImplLayoutId(): Int {
        return R.layout.common_dialog_list
    }

    /**
     * Only the cancel view is registered with this listener, because the option rows use their own
     * lambdas.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.cancelTv) {
            dismiss()
        }
    }

    override fun onCreate() {
        super.onCreate()
        val cancelTv = findViewById<HTextView>(ViewIds.cancelTv)
        cancelTv.setOnClickListener(this)

        // One LayoutParams object is shared by all rows, giving each row the full width and a
        // height of 70 dp.
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtils.dp2px(70f)
        )
        lp.gravity = Gravity.CENTER
        for (value in itemList) {
            val textView = TextView(context)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            textView.text = value.value
            textView.gravity = Gravity.CENTER
            textView.setTextColor(value.color)
            // The action starts first and the popup dismisses right away, so results from
            // asynchronous actions arrive after the popup has started closing.
            textView.setOnClickListener {
                onPositionClick(value.id)
                dismiss()
            }
            findViewById<LinearLayout>(ViewIds.optionContainer).addView(textView, lp)
        }
    }

    private fun onPositionClick(position: Int) {
        // Ids that match no branch fall through with no effect.
        when (position) {
            // 查看资料
            1 -> {
                UserInfoNewDialog.show(context, userId, false)
            }
            // 上麦
            2 -> {
                applyShangMai(1)
            }

            // 设为管理
            3 -> {
                adminAdd()
            }

            //移除直播间
            4 -> {
                blackAdd()
            }

            //禁言
            5 -> {
                shutUpAdd()
            }

            //连线
            6 -> {
                holdConnectLinker()
            }
        }
    }

    /**
     * The call passes the room id and the user id as strings. On success it shows a fixed toast,
     * and on failure it shows the returned message.
     */
    private fun holdConnectLinker() {
        //连麦
        LinkerManager.holdConnect(
            LiveRoomManager.instance.roomId.toString(),
            userId.toString(),
            object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    ToastUtils.show(context.getString(R.string.linker_success))
                }

                override fun onError(code: Int, msg: String?) {
                    ToastUtils.show(msg)
                }

            })
    }

    private fun adminAdd() {
        // On failure nothing is shown and onActionListener is not called.
        AdminManager.addAdmin(userId, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                ToastUtils.show(context.getString(R.string.already_add_control_list))
                onActionListener?.onConfirm()
                dismiss()
            }

            override fun onError(code: Int, msg: String?) {
            }
        })
    }

    /**
     * The first call uses status 1. If that fails with code 4, the user sees a prompt, and
     * confirming it (result 1) calls this method again with status 2. A second code 4 would show
     * the prompt again, and any other error code is ignored.
     */
    private fun applyShangMai(status : Int) {
        ShangMaiManager.applyShangMai(
            status,
            2,
            userId,
            object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    ToastUtils.show(context.getString(R.string.linker_success))
                }

                override fun onError(code: Int, msg: String?) {
                    if (code == 4) {
                        // 弹出提示，确认后以状态 2 重新申请
                        LiveTipsDialogs.showNoAuthentication((context as AppCompatActivity).supportFragmentManager) { result ->
                            if (result == 1) {
                                applyShangMai(2)
                            }
                        }
                    }
                }

            })
    }

    /**
     * The user has to confirm before blacklisting. Button index 1 is the second button added,
     * "ok", and index 0, "cancel", matches no branch, so nothing happens.
     */
    private fun blackAdd() {
        //想要将此用户从直播间删除
        TipsDialog.Builder()
            .setContent(context.getString(R.string.please_user_leave))
            .addButton(context.getString(R.string.cancel))
            .addButton(context.getString(R.string.ok))
            .show((context as AppCompatActivity).supportFragmentManager)
            .setOnBtnClickListener { position ->
                when (position) {
                    1 -> {
                        BlackListManager.addBlack(userId, object : ResultCallback {
                            override fun onSuccess(data: Any?) {
                                ToastUtils.show(context.getString(R.string.already_add_black_list))
                                dismiss()
                            }

                            override fun onError(code: Int, msg: String?) {
                                ToastUtils.show(msg)
                            }
                        })
                    }
                }
            }
    }

    /**
     * A new list is built on every read. The anchor gets ids 1, 2, 3, 5 and 4, while everyone else
     * gets 1, 2, 5 and 4 without set-admin. The remove row always comes last and uses a different
     * color.
     */
    private val clickImgHandler: List<Item>
        get() {
            if (LiveRoomManager.instance.isAnchor()) {
                return listOf(
                    Item(
                        1,
                        context.getString(R.string.see_person_data),
                        ContextCompat.getColor(context, R.color.color_text_black)
                    ),
                    Item(
                        2,
                        context.getString(R.string.hold_up_linker),
                        ContextCompat.getColor(context, R.color.color_text_black)
                    ),
                    Item(
                        3,
                        context.getString(R.string.set_control),
                        ContextCompat.getColor(context, R.color.color_text_black)
                    ),
                    Item(
                        5,
                        context.getString(R.string.str_shut_up),
                        ContextCompat.getColor(context, R.color.color_text_black)
                    ),
                    Item(
                        4,
                        context.getString(R.string.please_leave),
                        ContextCompat.getColor(context, R.color.color_feature_2)
                    )
                )
            }
            return listOf(
                Item(
                    1,
                    context.getString(R.string.see_person_data),
                    ContextCompat.getColor(context, R.color.color_text_black)
                ),
                Item(
                    2,
                    context.getString(R.string.hold_up_linker),
                    ContextCompat.getColor(context, R.color.color_text_black)
                ),
                Item(
                    5,
                    context.getString(R.string.str_shut_up),
                    ContextCompat.getColor(context, R.color.color_text_black)
                ),
                Item(
                    4,
                    context.getString(R.string.please_leave),
                    ContextCompat.getColor(context, R.color.color_feature_2)
                )
            )
        }

    /**
     * In voice rooms, id 6 (hold connect) takes the place of id 2. The anchor gets 1, 3, 5, 6 and
     * 4, and everyone else gets 1, 6, 5 and 4.
     */
    private val voiceClickImgHandler: List<Item>
        get() {
            if (LiveRoomManager.instance.isAnchor()) {
                return listOf(
                    Item(
                        1,
                        context.getString(R.string.see_person_data),
                        ContextCompat.getColor(context, R.color.color_text_black)
                    ),
                    Item(
                        3,
                        context.getString(R.string.set_control),
                        ContextCompat.getColor(context, R.color.color_text_black)
                    ),
                    Item(
                        5,
                        context.getString(R.string.str_shut_up),
                        ContextCompat.getColor(context, R.color.color_text_black)
                    ),
                    Item(
                        6,
                        context.getString(R.string.hold_connect_linker),
                        ContextCompat.getColor(context, R.color.color_text_black)
                    ),
                    Item(
                        4,
                        context.getString(R.string.please_leave),
                        ContextCompat.getColor(context, R.color.color_feature_2)
                    )
                )
            }
            return listOf(
                Item(
                    1,
                    context.getString(R.string.see_person_data),
                    ContextCompat.getColor(context, R.color.color_text_black)
                ),
                Item(
                    6,
                    context.getString(R.string.hold_connect_linker),
                    ContextCompat.getColor(context, R.color.color_text_black)
                ),
                Item(
                    5,
                    context.getString(R.string.str_shut_up),
                    ContextCompat.getColor(context, R.color.color_text_black)
                ),
                Item(
                    4,
                    context.getString(R.string.please_leave),
                    ContextCompat.getColor(context, R.color.color_feature_2)
                )
            )
        }

    /**
     * On success it shows the mute-success toast, and onError adds no handling of its own.
     */
    class ShutUpObserver(options: HttpObserver.ApiObserverOptions) : HttpObserver<Any>(options) {
        override fun onSuccess(data: Any) {
            ToastUtils.show(R.string.str_shut_up_suc)
        }

        override fun onError(e: HttpErrorException) {
        }
    }

    private fun shutUpAdd() {
        //禁言
        val userId = userId
        // This call passes roomId1, while holdConnectLinker uses roomId.
        val observable = LiveApi.instance.shutUpAdd(LiveRoomManager.instance.roomId1, userId)
        // If shutUpAdd returns null, nothing is subscribed and no request result is reported.
        val proxy = observable?.`as`(RxLifecycleUtils.bindLifecycle())
        if (proxy != null) {
            val observer = HttpObserver.ApiObserverOptions()
            proxy.subscribe(ShutUpObserver(observer))
        }
    }


    interface ActionCallback {
        fun onConfirm()
    }

    companion object {
        /**
         * 显示用户头像点击后的操作列表
         */
        fun show(context: Context, userId: Long, listener: ActionCallback?) {
            // Tapping your own avatar opens nothing.
            if (userId == UserSession.getUserId()) {
                return
            }
            val dialog = UserHeaderClickDialog(context)
            dialog.onActionListener = listener
            dialog.userId = userId
            // itemList is filled before show, so onCreate has rows to build.
            dialog.itemList = dialog.clickImgHandler

            XPopup.Builder(context)
                .dismissOnTouchOutside(true)
                .asCustom(dialog)
                .show()
        }

        /**
         * 显示语音房中用户头像点击后的操作列表
         */
        fun showVoice(context: Context, userId: Long, listener: ActionCallback?) {
            // As in show, tapping your own avatar does nothing.
            if (userId == UserSession.getUserId()) {
                return
            }
            val dialog = UserHeaderClickDialog(context)
            dialog.onActionListener = listener
            dialog.userId = userId
            // The voice action set is used here, and everything else matches show.
            dialog.itemList = dialog.voiceClickImgHandler

            XPopup.Builder(context)
                .dismissOnTouchOutside(true)
                .asCustom(dialog)
                .show()
        }
    }
}
