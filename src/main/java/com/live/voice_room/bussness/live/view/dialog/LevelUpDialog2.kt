/*
 * Shows a level-up celebration dialog. show() stores the level and a remaining value on a new
 * instance before it is displayed. onViewCreated fills the badge icon, rounded label and
 * remaining-value text from WealthData's entry for that level, starts the view animations and the
 * staggered slide-in of three text rows, then plays an alpha MP4 effect. The dialog closes on a
 * tap on its root view or when a LevelUpEvent is posted. It registers with EventBus when its view
 * is created and unregisters in onDestroyView, which also cancels the animator set and clears
 * every view animation.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.hray.library.util.language.SupportLanguageUtil
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.fengyou.books.R.id as ViewIds
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import nk.StringUtils
import we.DensityUtils
import oj.WealthData

class LevelUpDialog2 : BaseDialogFragment() {
    /**
     * Assigned in startLevelUpAnimation and kept so onDestroyView can cancel the three text
     * translations if they are still running.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * level and lastValue are plain fields set by show() rather than fragment arguments, so only
     * the instance built there carries them.
     */
    private var level = 0
    private var lastValue = 0


    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        EventBus.getDefault().register(this)
        // A tap anywhere on the dialog's root view closes it.
        view.setOnClickListener { dismissOnClick(it) }
        val r = WealthData.getLevelInfo(level)
        requireView().findViewById<AppCompatImageView>(ViewIds.levelIconImg).setImageResource(r.iconRes)
        requireView().findViewById<AppCompatTextView>(ViewIds.levelTv)
            .setBackgroundResource(r.backgroundRes)
        // The background is read back after setBackgroundResource, and its corners are changed
        // only when it is a GradientDrawable; any other drawable keeps its own shape.
        val drawable = requireView()
            .findViewById<AppCompatTextView>(ViewIds.levelTv).background
        val gradientDrawable = drawable as? GradientDrawable
        // The eight values are x and y radii for the four corners, so every corner gets the same
        // 20dp rounding.
        val rSize = DensityUtils.dp2pxFloat(20)
        gradientDrawable?.cornerRadii =
            floatArrayOf(
                rSize, rSize, rSize, rSize, rSize,
                rSize, rSize, rSize,
            )
        gradientDrawable?.let {
            requireView()
                .findViewById<AppCompatTextView>(ViewIds.levelTv)
                .setBackground(it)
        }
        // In a supported language the label reads "LV." plus the numeric level (level 5 shows
        // "LV.5"); otherwise it shows the level info's label.
        requireView().findViewById<AppCompatTextView>(ViewIds.levelTv)
            .setText(if (SupportLanguageUtil.isSupportLanguage(context)) "LV.${r.level}" else "${r.label}")

        // lastValue is formatted by StringUtils.formatNumber and inserted into the level_up_last
        // string resource.
        requireView().findViewById<AppCompatTextView>(ViewIds.levelLastTv)
            .setText(getString(R.string.level_up_last, StringUtils.formatNumber(lastValue)))

        startLevelUpAnimation()

        val playView = requireView().findViewById<Mp4AlphaPlayView>(ViewIds.mp4PlayView)
        val drawableUrl =
            "https://new-files.cdn.example/kimg/deco/notify/caifudengjitisheng_sahua.mp4.zip"
        // The effect is loaded by URL and plays over the dialog, and Mp4AnimListener receives its
        // callbacks.
        playView.playAlphaMp4Anim(drawableUrl, action = Mp4AnimListener())
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_level_up_2
    }

    /**
     * Makes the window full width and a fixed 600dp tall; nothing changes while the dialog is
     * still null.
     */
    override fun initWindow() {
        val dialog = this.dialog
        dialog?.let {
            val window = it.window
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(600f).toInt())
            }
        }
    }

    /**
     * Stops the animator set and clears the view animations while the views can still be found
     * through requireView(), before super tears the view down.
     */
    override fun onDestroyView() {
        if (animatorSet != null) {
            animatorSet!!.cancel()
        }
        requireView().findViewById<AppCompatImageView>(ViewIds.levelIconImg)
            .clearAnimation()
        requireView().findViewById<AppCompatImageView>(ViewIds.levelBgImg)
            .clearAnimation()
        requireView().findViewById<AppCompatTextView>(ViewIds.levelTv)
            .clearAnimation()
        requireView().findViewById<AppCompatTextView>(ViewIds.levelTipTv)
            .clearAnimation()
        requireView().findViewById<AppCompatTextView>(ViewIds.levelLastTv)
            .clearAnimation()
        super.onDestroyView()
        // Balances the register call in onViewCreated, so a destroyed dialog no longer receives
        // LevelUpEvent.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Every registered dialog receives a posted LevelUpEvent on the main thread and closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(mLevelUpEvent: LevelUpEvent) {
        dismiss()
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    /**
     * The icon and background run XML view animations. The three text rows slide up 70dp into
     * place over 200ms each, starting at 0, 80 and 160ms, so the last row settles at 360ms.
     */
    private fun startLevelUpAnimation() {
        val bgAnimation =
            AnimationUtils.loadAnimation(context, R.anim.anim_wealth_level_up_bg)
        val scaleAnimation =
            AnimationUtils.loadAnimation(context, R.anim.anim_wealth_level_up_scale)
        requireView().findViewById<AppCompatImageView>(ViewIds.levelIconImg)
            .startAnimation(scaleAnimation)
        requireView().findViewById<AppCompatImageView>(ViewIds.levelBgImg)
            .startAnimation(bgAnimation)
        // A new set is built on each call, replacing any earlier reference.
        animatorSet = AnimatorSet()
        val animator1: ObjectAnimator = ObjectAnimator.ofFloat(
            requireView().findViewById<AppCompatTextView>(ViewIds.levelTv),
            "translationY",
            DensityUtils.dp2px(70f).toFloat(),
            0f
        )
        animator1.duration = 200
        // The row becomes visible only when its slide starts; the nullable view lookup keeps the
        // callback harmless if the fragment view is already gone.
        animator1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (view?.findViewById<View>(ViewIds.levelTv) != null) {
                    view?.findViewById<View>(ViewIds.levelTv)?.visibility =
                        View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        val animator2: ObjectAnimator
        animator2 = ObjectAnimator.ofFloat(requireView().findViewById<AppCompatTextView>(
                ViewIds.levelTipTv),
                "translationY",
                DensityUtils.dp2px(70f).toFloat(),
                0f
            )
        animator2.duration = 200
        animator2.startDelay = 80
        animator2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (view?.findViewById<View>(ViewIds.levelTipTv) != null) {
                    view?.findViewById<View>(ViewIds.levelTipTv)?.visibility =
                        View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        val animator3: ObjectAnimator
        animator3 = ObjectAnimator.ofFloat(requireView().findViewById<AppCompatTextView>(
                ViewIds.levelLastTv),
                "translationY",
                DensityUtils.dp2px(70f).toFloat(),
                0f
            )
        animator3.duration = 200
        animator3.startDelay = 160
        animator3.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (view?.findViewById<View>(ViewIds.levelLastTv) != null) {
                    view?.findViewById<View>(ViewIds.levelLastTv)?.visibility =
                        View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet?.playTogether(animator1, animator2, animator3)
        animatorSet?.start()
    }

    /**
     * An empty marker type: posting an instance on EventBus dismisses any open LevelUpDialog2.
     */
    class LevelUpEvent

    companion object {
        /**
         * The fields are written before show() so that onViewCreated reads them when it builds the
         * view.
         */
        fun show(
            context: Context,
            level: Int,
            lastValue: Int,
        ) {
            val dialog = LevelUpDialog2()
            dialog.level = level
            dialog.lastValue = lastValue
            dialog.show(context, LevelUpDialog2::class.java.simpleName)
        }
    }
}
