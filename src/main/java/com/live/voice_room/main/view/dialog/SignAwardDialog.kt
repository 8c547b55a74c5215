/*
 * Shows a bottom reward popup built from a SignVo handed in through launch. onCreate starts two
 * PAG animations inside their containers, makes the main layout visible after 200 ms, shows the
 * diamond amount (0 when there is no data), and wires the close and "more" buttons. The "more"
 * button puts the current user id into the link. It then opens the link either through an external
 * viewer or through FeedbackHelper, depending on transferType. mSignVo must be assigned before the
 * popup is shown, as launch does, because onCreate reads it only once.
 */
package com.live.voice_room.main.view.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.main.data.bean.SignVo
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.enums.PopupAnimation
import nk.FeedbackHelper
import nk.UserSession
import ff.setClickListener
import org.libpag.PAGComposition
import org.libpag.PAGFile
import org.libpag.PAGView
import we.DensityUtils

class SignAwardDialog(context: Context) : BottomPopupView(context) {

    /**
     * Set by launch before show. Changing it after onCreate does not update the amount text or the
     * link handling already wired.
     */
    private var mSignVo: SignVo? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_sign_award
    }

    override fun onCreate() {
        super.onCreate()
        startPagBg()
        startPagFlower()

        // The ?. calls skip both the scheduling and the visibility change when the layout has no
        // such view.
        findViewById<ConstraintLayout>(R.id.success_mainLayout)?.postDelayed({
            findViewById<ConstraintLayout>(R.id.success_mainLayout)?.visibility=View.VISIBLE
        }, 200)

        findViewById<AppCompatTextView>(R.id.award_coin_amount_tv).text = (mSignVo?.diamondFun ?: 0).toString().let {
            context.getString(R.string.str_fun_coin_num, it)
        }
        findViewById<AppCompatImageView>(R.id.iv_close).setClickListener {
            dismiss()
        }
        findViewById<HTextView>(R.id.tv_look_more_award).setClickListener {
            val link = mSignVo?.linkUrl
            context?.let {
                if (!link.isNullOrEmpty()) {
                    // Replace the user id placeholder in the link with the current user's id
                    var modifiedUrl = link
                    // Both spellings of the placeholder are replaced, and each replace covers
                    // every occurrence. For user 42, "a?userid=*" becomes "a?userid=42".
                    if (link!!.contains("userid=*")) {
                        modifiedUrl = modifiedUrl.replace("userid=*", "userid=${UserSession.getUserId()}")
                    }

                    if (link.contains("userId=*")) {
                        modifiedUrl = modifiedUrl.replace("userId=*", "userId=${UserSession.getUserId()}")
                    }

                    // With transferType 2, only links starting with "http" open, in an external
                    // ACTION_VIEW activity, and other links do nothing. Every other type,
                    // including null, goes through FeedbackHelper.
                    if (mSignVo != null && mSignVo?.transferType == 2) {
                        if (modifiedUrl.startsWith("http")) {
                            val uri: Uri = Uri.parse(modifiedUrl)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            context.startActivity(intent)
                        }
                    } else {
                        FeedbackHelper.openUrl(it, modifiedUrl)
                    }
                }
            }
            // Dismisses after every click, even when the link is empty.
            dismiss()
        }
    }

    private fun startPagBg() {
        val pagView = PAGView(context)
        pagView.addListener(SignAwardDialogListener())
        pagView.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        findViewById<FrameLayout>(R.id.pag_view_bg).addView(pagView)
        val pagFile: PAGFile = PAGFile.Load(context?.assets, "pag/pag_sign_bg.pag")
        val pagComposition = PAGComposition.Make(pagFile.width(), pagFile.height())
        // PAG times are in microseconds, so the start moves back 3 s and the duration is 6 s.
        pagFile.setStartTime(-3000000)
        pagFile.setDuration(6000000)
        pagComposition.addLayer(pagFile)
        pagView!!.setComposition(pagFile)
        // A repeat count of 0 loops the background without end, while the flower plays once with a
        // count of 1.
        pagView.setRepeatCount(0)
        pagView.play()
    }

    private fun startPagFlower() {
        val pagView = PAGView(context)
        pagView.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        findViewById<FrameLayout>(R.id.pag_view_flower).addView(pagView)
        val pagFile: PAGFile = PAGFile.Load(context?.assets, "pag/pag_sign_flower.pag")
        pagView.setComposition(pagFile)
        pagView.setRepeatCount(1)
        pagView.play()
    }


    companion object {
        fun launch(context: Context?, vo: SignVo?) {
            // Nothing opens when either argument is null. The popup is lifted 220 dp and shown
            // without animation.
            if (context != null && vo != null) {
                val dialog = SignAwardDialog(context)
                dialog.mSignVo = vo
                XPopup.Builder(context)
                    .offsetY(-DensityUtils.dp2px(220f))
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .asCustom(dialog)
                    .show()
            }
        }
    }

}
