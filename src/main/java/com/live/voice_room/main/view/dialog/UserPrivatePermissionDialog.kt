/*
 * Gates first use of the app on agreement to the user and privacy protocols. show checks a
 * persisted flag. While the flag is set, it opens a popup that back press and outside touches
 * cannot close; otherwise it reports agreement at once. Both protocol names in the popup text are
 * colored and made clickable to open their URLs. Agreeing reports true and clears the flag, so
 * later calls skip the popup. Declining reports false and leaves the flag set, so the popup
 * appears again next time.
 */
package com.live.voice_room.main.view.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.app.AppConfig
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import nk.FeedbackHelper
import ff.setSpanColor
import utils.PreferenceStore

class UserPrivatePermissionDialog(context: Context) : CenterPopupView(context) {
    var resultListener: ((Boolean) -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.main_dialog_user_private_permission
    }

    override fun onCreate() {
        super.onCreate()
        val sp = SpannableString(context.getString(R.string.private_dialog_info))
        val str1 = context.getString(R.string.str_user_protocol)
        val str2 = context.getString(R.string.private_protocol)
        // A protocol name missing from the info string gets no color or link. Only its first
        // occurrence is linked.
        if (sp.indexOf(str1) >= 0) {
            sp.setSpanColor(
                ContextCompat.getColor(context, R.color.color_main_1),
                sp.indexOf(str1),
                sp.indexOf(str1) + (str1.length)
            )
            sp.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    FeedbackHelper.openUrl(
                        context,
                        AppConfig.getUserProtocolUrl()
                    )
                }

                // Replacing the default drawing removes the underline and keeps the color set
                // above instead of the link color.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, sp.indexOf(str1), sp.indexOf(str1) + str1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        if (sp.indexOf(str2) >= 0) {
            sp.setSpanColor(
                ContextCompat.getColor(context, R.color.color_main_1),
                sp.indexOf(str2),
                sp.indexOf(str2) + (str2.length)
            )
            sp.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    FeedbackHelper.openUrl(
                        context,
                        AppConfig.getPrivacyProtocolUrl()
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, sp.indexOf(str2), sp.indexOf(str2) + str2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // LinkMovementMethod lets the ClickableSpans receive taps. Without it, tapping the
        // protocol names does nothing.
        findViewById<TextView>(R.id.private_info_tv).movementMethod=
            LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.private_info_tv).text = sp

        findViewById<HTextView>(R.id.agree_btn).setOnClickListener {
            resultListener?.invoke(true)
            // The flag is cleared only on agreement, after the listener has run.
            markFirstUseDone()
            dismiss()
        }

        findViewById<HTextView>(R.id.no_agree_btn).setOnClickListener {
            resultListener?.invoke(false)
            dismiss()
        }
    }

    companion object {
        fun isFirstUse():Boolean {
            // Defaults to true, so an app with no stored flag counts as first use.
            return PreferenceStore.getInstance().getBoolean("isFirstUseApp",true)
        }

        fun markFirstUseDone() {
            PreferenceStore.getInstance().putBoolean("isFirstUseApp",false)
        }

        fun show(context: Context,listener: ((Boolean) -> Unit)?) {
            if(isFirstUse()){
                XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(UserPrivatePermissionDialog(context).also {
                        it.resultListener = listener
                    }).show()
            }else{
                // When the flag is already cleared, no popup is created and the listener is told
                // the user agreed.
                listener?.invoke(true)
            }
        }
    }
}
