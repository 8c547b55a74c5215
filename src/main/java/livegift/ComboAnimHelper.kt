package livegift

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/** The "pop" of a gift card's combo number: it grows and shrinks back once. */
class ComboAnimHelper {
    private var set: AnimatorSet? = null

    /** The animation of [view] (not started); an empty set when there is no view. */
    fun createAnimSet(view: View?): AnimatorSet {
        val animSet = AnimatorSet()
        if (view != null) {
            animSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.6f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.6f, 1f),
            )
            animSet.duration = 200
        }
        set = animSet
        return animSet
    }

    /** Drops the listeners of the finished animation. */
    fun release() {
        set?.removeAllListeners()
        set = null
    }
}
