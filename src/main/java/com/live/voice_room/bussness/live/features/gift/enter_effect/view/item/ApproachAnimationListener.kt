package com.live.voice_room.bussness.live.features.gift.enter_effect.view.item

import android.view.animation.Animation
import com.live.voice_room.bussness.live.view.widget.AnimPlayView

/**
 * The slide-in of a noble's entrance ([NobleEnter]): once in place, the noble's approach
 * animation [approachAnimation] (none: nothing) plays behind the banner in [bgAnimLayout].
 */
class ApproachAnimationListener(
    private val approachAnimation: String?,
    private val bgAnimLayout: AnimPlayView,
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        bgAnimLayout.playAnim(approachAnimation)
    }
}
