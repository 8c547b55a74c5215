/*
 * Shows a bottom popup of actions against another user and sends the chosen action to the server.
 * The companion showDialog sets userId, isAttention and listener before the popup is shown.
 * onCreate reads isAttention to build the first menu, so those fields must be set before creation.
 * Choosing report swaps the rows in the same menuLayout for a list of report reasons. Block and
 * each reason go through onPositionClick to commitReport, which uses the item id as the report
 * type, while cancelling attention uses a separate request.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.event.AttentionBus
import com.lxj.xpopup.core.BottomPopupView
import org.greenrobot.eventbus.EventBus
import nk.UserSession
import com.lxj.xpopup.XPopup
import com.fengyou.books.R.id as ViewIds
import androidx.core.content.ContextCompat
import we.DensityUtils
import we.ToastUtils
import com.hray.library.util.http.HttpObserver

class UserMenuDialog(context: Context) : BottomPopupView(context), View.OnClickListener {

    /**
     * Read only when onCreate builds the first menu; true adds the third entry, cancel attention,
     * and false leaves only report and block.
     */
    private var isAttention = false

    /**
     * Assigned in onCreate and replaced by showPortDialog; clicks use the item captured by each
     * row's lambda, not this list.
     */
    private lateinit var itemList: List<Item>

    /**
     * Set by showDialog and called only after cancelAttention succeeds; stays null if the dialog
     * is built another way.
     */
    private var listener: Listener? = null

    /**
     * The ids drive the click switch in onCreate: 1 opens the report reasons, 3 cancels attention,
     * and 2 falls through to commitReport as type 2. Every entry here has a real icon, which
     * onCreate needs because it force-unwraps the drawable.
     */
    private fun getUserItemHandler(): List<Item> = if (isAttention) {
        listOf(
            Item(
                1,
                context.getString(R.string.report),
                ContextCompat.getColor(context, R.color.color_general_child_tv_2),
                R.mipmap.ic_menu_report
            ),
            Item(
                2,
                context.getString(R.string.block),
                ContextCompat.getColor(
                    context, R.color.color_general_child_tv_2
                ),
                R.mipmap.ic_menu_block
            ),

            Item(
                3,
                context.getString(R.string.attention_cancel),
                ContextCompat.getColor(context, R.color.color_general_child_tv_2),
                R.mipmap.ic_menu_cancel_attention,
            ),
        )
    } else {
        listOf(
            Item(
                1,
                context.getString(R.string.report),
                ContextCompat.getColor(context, R.color.color_general_child_tv_2),
                R.mipmap.ic_menu_report
            ),
            Item(
                2,
                context.getString(R.string.block),
                ContextCompat.getColor(
                    context, R.color.color_general_child_tv_2
                ),
                R.mipmap.ic_menu_block
            )
        )
    }

    /**
     * Target of every request; stays 0 unless showDialog sets it.
     */
    private var userId = 0L


    /**
     * Reason ids 11 to 18 are sent unchanged as the report type, so the third reason posts type
     * 13. The 0 drawable is never loaded because showPortDialog sets no icon.
     */
    private fun getReportItemHandler(): List<Item> {
        return listOf(
            Item(
                11,
                context.getString(R.string.report_1),
                ContextCompat.getColor(context, R.color.color_general_child_tv_2),
                0
            ),
            Item(
                12,
                context.getString(R.string.report_2),
                ContextCompat.getColor(context, R.color.color_general_child_tv_2),
                0
            ),
            Item(
                13,
                context.getString(R.string.report_3),
                ContextCompat.getColor(context, R.color.color_general_child_tv_2),
                0
            ),
            Item(
                14,
                context.getString(R.string.report_4),
                ContextCompat.getColor(context, R.color.color_general_child_tv_2),
                0
            ),
            Item(
                15,
                context.getString(R.string.report_5),
                ContextCompat.getColor(context, R.color.color_general_child_tv_2),
                0
            ),
            Item(
                16,
                context.getString(R.string.report_6),
                ContextCompat.getColor(context, R.color.color_general_child_tv_2),
                0
            ),
            Item(
                17,
                context.getString(R.string.report_7),
                ContextCompat.getColor(context, R.color.color_general_child_tv_2),
                0
            ),
            Item(
                18,
                context.getString(R.string.report_8),
                ContextCompat.getColor(context, R.color.color_general_child_tv_2),
                0
            )
        )
    }


    /**
     * Serves both block (type 2) and the report reasons (11 to 18). Server errors are not shown,
     * and failure ends the same way as success: the popup closes and the toast reads already_block
     * for type 2, think_feedback otherwise.
     */
    private fun commitReport(type: Int) {
        UserApi.getInstance().userReport(userId, type).`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(HttpObserver.ApiObserverOptions().setShowError(false)) {
                override fun onError(e: HttpErrorException?) {
                    dismiss()
                    ToastUtils.show(
                        context.getString(if (type == 2) R.string.already_block else R.string.think_feedback)
                    )
                }

                override fun onSuccess(result: Any) {
                    dismiss()
                    ToastUtils.show(
                        context.getString(if (type == 2) R.string.already_block else R.string.think_feedback)
                    )
                }
            })
    }

    /**
     * onError does nothing; only success posts AttentionBus(userId, false) on the default EventBus
     * and then notifies the listener.
     */
    private fun onCancelAttention() {
        UserApi.getInstance().cancelAttention(userId).`as`(RxLifecycleUtils.bindLifecycle()).subscribe(object :
            HttpObserver<Any>(HttpObserver.ApiObserverOptions()) {
            override fun onError(e: HttpErrorException?) {

            }

            override fun onSuccess(result: Any) {
                EventBus.getDefault()
                    .post(AttentionBus(userId, false))
                listener?.onAttentionCancelled()


            }
        })
    }

    /**
     * Every id other than 1 and 3 ends here and is passed on as the report type.
     */
    private fun onPositionClick(clickId: Int) {
        commitReport(clickId)
    }

    /**
     * Builds one 48dp row per item into menuLayout, with the icon at the start, 16dp icon padding
     * and 16sp text.
     */
    override fun onCreate() {
        super.onCreate()
        itemList = getUserItemHandler()

        val textView = this.findViewById<HTextView>(ViewIds.cancelTv)
        textView.setOnClickListener(this)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            DensityUtils.dp2px(48f)
        )

        params.gravity = Gravity.CENTER

        for (item in itemList) {
            val tv = TextView(context)
            // Bounds must be set by hand because setCompoundDrawablesRelative draws with the
            // bounds as given.
            val drawable = ContextCompat.getDrawable(context, item.drawableResource)!!
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv.setCompoundDrawablesRelative(drawable, null, null, null)
            tv.compoundDrawablePadding = DensityUtils.dp2px(16f)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tv.text = item.value
            tv.gravity = Gravity.CENTER_VERTICAL
            tv.setTextColor(item.color)
            tv.setOnClickListener {
                when (item.id) {
                    // Cancel attention dismisses at once without waiting for the response; report
                    // keeps the popup open and rebuilds its rows.
                    3 -> {
                        onCancelAttention()
                        dismiss()
                    }

                    1 -> {
                        showPortDialog()
                    }

                    else -> {
                        onPositionClick(item.id)
                    }
                }
            }
            this.findViewById<LinearLayout>(ViewIds.menuLayout).addView(tv, params)
        }


    }

    /**
     * Reuses the open popup: every row is removed and replaced by the eight reasons, centred and
     * without icons. A reason click starts commitReport and dismisses at once, and commitReport's
     * callback dismisses again when the response arrives.
     */
    private fun showPortDialog() {
        this.findViewById<LinearLayout>(ViewIds.menuLayout).removeAllViews()
        itemList = getReportItemHandler()
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            DensityUtils.dp2px(48f)
        )
        params.gravity = Gravity.CENTER
        for (item in itemList) {
            val tv = TextView(context)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tv.text = item.value
            tv.gravity = Gravity.CENTER

            tv.setTextColor(item.color)
            tv.setOnClickListener {
                onPositionClick(item.id)
                dismiss()
            }
            this.findViewById<LinearLayout>(ViewIds.menuLayout).addView(tv, params)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_menu_list
    }

    /**
     * Only the cancel text view is registered with this listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancelTv -> dismiss()
        }
    }

    /**
     * id picks the click action and doubles as the report type; color is an already resolved color
     * int, not a resource id.
     */
    data class Item(val id: Int, val value: String, val color: Int, val drawableResource: Int)

    fun interface Listener {
        fun onAttentionCancelled()
    }

    companion object {
        fun showDialog(
            context: Context,
            userId: Long,
            isAttention: Boolean,
            listener: Listener
        ) {
            // The menu never opens for the logged-in user's own id.
            if (userId == UserSession.getUserId()) return

            val dialog = UserMenuDialog(context)
            dialog.userId = userId
            dialog.isAttention = isAttention
            dialog.listener = listener
            // The popup is destroyed on dismiss, so each call builds and shows a fresh instance.
            XPopup.Builder(context).isDestroyOnDismiss(true)
                .asCustom(dialog).show()
        }
    }
}
