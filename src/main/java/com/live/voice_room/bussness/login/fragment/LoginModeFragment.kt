/*
 * Presents the login choices screen: one-click or password login, two third-party logins, user and
 * privacy agreement links, and copying the device id. Every login action first needs the agreement
 * text to be selected. If it is not, a tip appears and an Rx timer hides it after five seconds.
 * Actions go to the host activity, which becomes the listener in onAttach only if it implements
 * LoginFragmentListener. newInstance stores showBack before any view exists, and initView applies
 * it to the close button.
 */
package com.live.voice_room.bussness.login.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.app.AppConfig
import com.live.voice_room.bussness.login.data.LoginFragmentListener
import ff.setClickListener
import nk.FeedbackHelper
import nk.StringUtils
import nk.UserSession
import io.reactivex.Observable
import com.fengyou.books.R.id as ViewIds
import io.reactivex.disposables.Disposable
import we.DensityUtils
import we.ToastUtils
import java.util.concurrent.TimeUnit

/**
 * 登录方式界面
 */
class LoginModeFragment : HFragment<HMvpPresenter<*>>(), View.OnClickListener {

    /**
     * This stays null when the host does not implement the interface; every call uses ?. so the
     * action then does nothing.
     */
    private var listener: LoginFragmentListener? = null
    private var selectedIndex = 0
    /**
     * Holds the pending auto-hide of the agreement tip, replaced each time the tip is shown.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Chooses between one-click login and the password fragment in the onClick branches.
     */
    private var oneClickEnabled = false
    private var showBack = true

    companion object {
        fun newInstance(isBack: Boolean): LoginModeFragment {
            val loginModeFragment = LoginModeFragment()
            // Only the field is set here because setShowBack needs the view, which exists from
            // initView onward.
            loginModeFragment.showBack = isBack
            return loginModeFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_mode
    }

    override fun initView(view: View) {
        requireView().findViewById<ConstraintLayout>(ViewIds.layout_login_mode).setClickListener(this)
        requireView().findViewById<HTextView>(ViewIds.modeLoginTv).setClickListener(this)
        requireView().findViewById<TextView>(ViewIds.modeOtherLoginTv).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.iv_login_close).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(ViewIds.iv_login_mode_weixin).setClickListener(this)
        requireView().findViewById<AppCompatImageView>(ViewIds.iv_login_mode_qq).setClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tv_agreement).setClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tv_device_id).setClickListener(this)
        setShowBack(showBack)

        // The user protocol link covers characters 7 to 12, and the privacy link covers the last
        // four characters, so both offsets depend on the string resource. For a 20-character
        // string the privacy span is 16 to 20.
        val agreementText = SpannableString(getString(R.string.v_show_login_agreement))
        agreementText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                FeedbackHelper.openUrl(mContext, AppConfig.getUserProtocolUrl())
            }

            override fun updateDrawState(ds: TextPaint) {
                // Overriding without calling super keeps the underline but skips ClickableSpan's
                // default link colour, so the text keeps its own colour.
                ds.isUnderlineText = true
            }
        }, 7, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        agreementText.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                FeedbackHelper.openUrl(mContext, AppConfig.getPrivacyProtocolUrl())
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }
        }, agreementText.length - 4, agreementText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the spans would not receive clicks.
        requireView().findViewById<TextView>(ViewIds.tv_agreement).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(ViewIds.tv_agreement).text = agreementText

        // Widths are known only after layout, so the margin is computed in the first global layout
        // pass and the listener then removes itself.
        requireView().findViewById<TextView>(ViewIds.tv_agreement_tip).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // This returns early if the view was destroyed before the callback ran.
                if (this@LoginModeFragment.view?.findViewById<TextView>(ViewIds.tv_agreement_tip) == null) return
                // The left margin is (screenWidth - agreementWidth)/2 - tipWidth/2 + dp2px(11).
                // For example, a screen of 1080, an agreement of 800 and a tip of 200 give 140 -
                // 100 = 40 plus 11dp.
                val layoutParams = requireView().findViewById<TextView>(ViewIds.tv_agreement_tip).layoutParams as ConstraintLayout.LayoutParams
                // centre the tip above the agreement text
                layoutParams.setMargins((DensityUtils.screenWidth() - requireView().findViewById<TextView>(ViewIds.tv_agreement).width) / 2 - requireView().findViewById<TextView>(ViewIds.tv_agreement_tip).width / 2 + DensityUtils.dp2px(11f), 0, 0, 0)
                requireView().findViewById<TextView>(ViewIds.tv_agreement_tip).layoutParams = layoutParams
                requireView().findViewById<TextView>(ViewIds.tv_agreement_tip).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun initData() {

    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_login_close -> {
                selectedIndex = 0
                listener?.closeFragment(tag.toString())
            }
            R.id.modeLoginTv -> {
                // The selected state of tv_agreement acts as the consent checkbox; the
                // tv_agreement branch below toggles it.
                if (!requireView().findViewById<TextView>(ViewIds.tv_agreement).isSelected) {
                    setTipVisible(true)
                    return
                }
                selectedIndex = 0
                // When one-click is enabled, the main button logs in directly; otherwise it opens
                // the password fragment with no arguments.
                if (oneClickEnabled) {
                    listener?.oneClickLogin()
                } else {
                    listener?.switchFragment("LoginPasswordFragment", null)
                }
            }
            R.id.iv_login_mode_qq -> {
                if (!requireView().findViewById<TextView>(ViewIds.tv_agreement).isSelected) {
                    setTipVisible(true)
                    return
                }
                listener?.loginOtherThird(5)
            }
            R.id.iv_login_mode_weixin -> {
                if (!requireView().findViewById<TextView>(ViewIds.tv_agreement).isSelected) {
                    setTipVisible(true)
                    return
                }
                listener?.loginOtherThird(6)
            }
            R.id.modeOtherLoginTv -> {
                if (!requireView().findViewById<TextView>(ViewIds.tv_agreement).isSelected) {
                    setTipVisible(true)
                    return
                }
                selectedIndex = 0
                // This mirrors the main button: with one-click enabled, the secondary entry opens
                // the plain password fragment; otherwise it opens it with isPassword=true.
                if (oneClickEnabled) {
                    listener?.switchFragment("LoginPasswordFragment", null)
                } else {
                    listener?.switchFragment("LoginPasswordFragment", hashMapOf("isPassword" to "true"))
                }
            }
            R.id.tv_agreement -> {
                // Selecting hides the tip, while deselecting leaves the tip as it is.
                requireView().findViewById<TextView>(ViewIds.tv_agreement).isSelected = !requireView().findViewById<TextView>(ViewIds.tv_agreement).isSelected
                if (requireView().findViewById<TextView>(ViewIds.tv_agreement).isSelected) {
                    setTipVisible(false)
                }
            }
            R.id.tv_device_id -> {
                StringUtils.copyToClipboard(mContext, UserSession.getDeviceId())
                ToastUtils.show(getString(R.string.copied_device_id))
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginFragmentListener) {
            listener = context
        }
    }

    private fun disposeTimer() {
        // Checking isDisposed skips disposing a timer that has already finished or was cancelled.
        timerDisposable?.let { timerDisp ->
            if (!timerDisp.isDisposed) {
                timerDisposable?.dispose()
            }
        }
    }

    /**
     * 控制关闭按钮显示隐藏
     */
    fun setShowBack(isBack: Boolean) {
        showBack = isBack

        requireView().findViewById<ImageView>(ViewIds.iv_login_close).visibility = if (showBack) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    @SuppressLint("AutoDispose")
    fun setTipVisible(isVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the tip's space in the layout.
        requireView().findViewById<TextView>(ViewIds.tv_agreement_tip).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        // Any earlier timer is cancelled first, so repeated taps restart the five-second window
        // instead of stacking timers. Hiding the tip cancels it as well.
        disposeTimer()
        if (isVisible) {
            timerDisposable = Observable.timer(5, TimeUnit.SECONDS)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe({
                    // When the timer fires, the tip is hidden through the false path, which does
                    // not start a new timer.
                    setTipVisible(false)
                }, {
                    it.printStackTrace()
                })
        }
    }

    override fun onDetach() {
        // The listener is dropped and the pending tip timer cancelled when the fragment leaves its
        // host.
        listener = null
        super.onDetach()
        disposeTimer()
    }

    override fun onDestroyView() {

        super.onDestroyView()

    }
}
