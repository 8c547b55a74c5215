/*
 * Shows a bottom sheet for reporting a user. show() creates the sheet with the reported userId,
 * and onCreate turns eight fixed reasons into tappable rows. A tap sends that reason's id (1 to 8)
 * and the userId through UserApi.userReport, with the request bound to a lifecycle by
 * RxLifecycleUtils. Both success and error dismiss the sheet and show the same thank-you toast, so
 * the user sees the same result either way. The popup is destroyed on dismiss.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HLinearLayout
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import we.ToastUtils

/**
 *
 *   举报
 */
class LiveReportDialog(context: Context) : BottomPopupView(context), View.OnClickListener {

    companion object {
        /** Shows the report reasons for user [userId]. */
        fun show(context: Context, userId: Long) {
            val dialog = LiveReportDialog(context)
            dialog.userId = userId
            // isDestroyOnDismiss(true) means the popup is not reused after it closes; each report
            // opens a fresh instance.
            XPopup.Builder(context).isDestroyOnDismiss(true).asCustom(dialog).show()
        }
    }
    /**
     * Stays 0 until show() assigns the reported user's id.
     */
    private var userId: Long = 0



    /**
     * Empty until onCreate fills it from getItemHandler.
     */
    private var itemList: List<ReportItem> = listOf()



    /**
     * position is the ReportItem id (1 to 8), not a list index. Errors are not shown by the
     * observer, and both callbacks dismiss and show think_feedback.
     */
    private fun commitReport(position: Int) {


        UserApi
            .getInstance()
            .userReport(userId, position)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(
                object :
                    HttpObserver<Any?>(HttpObserver.ApiObserverOptions().setShowError(false)) {
                    override fun onError(e: HttpErrorException) {
                        dismiss()
                        ToastUtils.show(context.getString(R.string.think_feedback))
                    }


                    override fun onSuccess(t: Any?) {
                        dismiss()
                        ToastUtils.show(context.getString(R.string.think_feedback))
                    }


                })
    }


    /**
     * Builds reasons with ids 1 to 8, each paired with the string resource of the same number and
     * one shared text color; the id is the value sent to the server.
     */
    private fun getItemHandler(): List<ReportItem> {
        return listOf(
            ReportItem(
                1,
                context.getString(R.string.report_1),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            ReportItem(
                2,
                context.getString(R.string.report_2),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            ReportItem(
                3,
                context.getString(R.string.report_3),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            ReportItem(
                4,
                context.getString(R.string.report_4),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            ReportItem(
                5,
                context.getString(R.string.report_5),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            ReportItem(
                6,
                context.getString(R.string.report_6),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            ReportItem(
                7,
                context.getString(R.string.report_7),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            ),
            ReportItem(
                8,
                context.getString(R.string.report_8),
                ContextCompat.getColor(context, R.color.common_tv_main1_color)
            )
        )
    }

    private fun onPositionClick(position: Int) {
        commitReport(position)
    }

    /**
     * The implementation of setting the layout for this view
     *
     * @return The layout resource ID to inflate
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_list
    }

    override fun onCreate() {
        super.onCreate()
        itemList = getItemHandler()
        findViewById<HTextView>(ViewIds.cancelTv).setOnClickListener(this)
        // Each row fills the width, is 58dp tall and is centered.
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtils.dp2px(58F)
        ).apply {
            gravity = Gravity.CENTER
        }
        itemList.forEach {
            val textView = TextView(context)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            textView.text = it.getText()
            textView.gravity = Gravity.CENTER
            textView.setTextColor(it.getColor())
            // A tap submits the reason and closes the sheet at once, without waiting for the
            // request to finish.
            textView.setOnClickListener { _ ->
                onPositionClick(it.getId())
                dismiss()
            }
            findViewById<HLinearLayout>(ViewIds.itemContainer).addView(textView, params)
        }
    }

    override fun onClick(v: View) {

        // Only the cancel view uses this listener, because each reason row has its own lambda.
        if (v.id == R.id.cancelTv) {
            dismiss()
        }
    }


    /**
     * A value holder whose equals and hashCode compare id, text and color together.
     */
    class ReportItem(
        private val id: Int,
        private val text: String,
        private val color: Int

    ) {
        fun getId(): Int = id

        fun getText(): String = text

        fun getColor(): Int = color

        override fun toString(): String {
            return "Item(id=$id, value=$text, color=$color)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ReportItem) return false
            if (id != other.id) return false
            if (text != other.text) return false
            return color == other.color
        }

        override fun hashCode(): Int {
            var result = id
            // Combines the fields with the usual multiplier of 31: id first, then the text's hash,
            // then the color.
            result = 31 * result + text.hashCode()
            result = 31 * result + color
            return result
        }
    }

}
