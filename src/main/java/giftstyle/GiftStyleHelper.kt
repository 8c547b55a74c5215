package giftstyle

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** The look of a gift card in the room: its background by the gift's worth, and its numbers. */
object GiftStyleHelper {

    /** The card's colour for a gift worth [diamonds] in total: the dearer, the warmer. */
    fun backgroundColor(diamonds: Int): Int = when {
        diamonds >= 10_000 -> Color.parseColor("#CCE0493A")
        diamonds >= 1_000 -> Color.parseColor("#CCB34BE0")
        diamonds > 96 -> Color.parseColor("#CC4B7BE0")
        else -> Color.parseColor("#99000000")
    }

    /**
     * Colours the card by [total] diamonds and, when [showBase] and [baseNum] > 1, shows "x[baseNum]"
     * (how many were sent at a time) in [llNumber].
     */
    fun setGiftBackground(context: Context, flBg: View?, ivBg: ImageView?, llNumber: LinearLayout?, total: Int, baseNum: Int, showBase: Boolean) {
        flBg?.setBackgroundColor(backgroundColor(total))
        ivBg?.visibility = if (total > 96) View.VISIBLE else View.GONE
        if (llNumber != null) {
            llNumber.removeAllViews()
            if (showBase && baseNum > 1) llNumber.addView(numberView(context, "x$baseNum", 14f))
            llNumber.visibility = if (showBase && baseNum > 1) View.VISIBLE else View.GONE
        }
    }

    /** Shows the combo count [number] in [llCombo], larger for a dearer gift. */
    fun setComboNumber(context: Context, llCombo: LinearLayout?, total: Int, number: Int) {
        llCombo ?: return
        llCombo.removeAllViews()
        llCombo.addView(numberView(context, "x$number", if (total > 96) 24f else 20f))
        llCombo.visibility = View.VISIBLE
    }

    private fun numberView(context: Context, text: String, size: Float): TextView = TextView(context).apply {
        this.text = text
        textSize = size
        setTextColor(Color.parseColor("#FFE04B"))
        gravity = Gravity.CENTER
    }
}
