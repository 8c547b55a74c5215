/*
 * Inflates a selectable card for one noble tier and fills its name, price, tag and badge image
 * from a NobleConfig, compared against the session's current noble type. A caller can then toggle
 * the card's selected look. initData should run before setSelectView, because the callback
 * receives whatever config is bound at that moment, which is null before binding. Tiers below the
 * user's current type are disabled and drawn grey through a hardware layer with a zero-saturation
 * color filter.
 */
package com.live.voice_room.bussness.user.nobleCenter.widget

import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleConfig
import nk.StringUtils
import nk.UserSession
import com.fengyou.books.R.id as ViewIds

class NobleOpenItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    init {
        inflate(context, R.layout.user_widget_noble_open, this)
        // The card asks to fill its parent in both directions right after inflating its layout.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
    }


    private var nobleConfig: NobleConfig? = null
    fun getDataInfo(): NobleConfig? {
        return nobleConfig
    }

    fun initData(item: NobleConfig) {
        nobleConfig = item
        val currentNobleType = UserSession.getNobleType()
        findViewById<AppCompatTextView>(ViewIds.tvName).text = item.name
        // Renewal applies to the current noble level unless its status is 3
        val isRenew =
            item.type == currentNobleType && UserSession.nobleState() != 3
        // When isRenew is true the price shows renewPrice, otherwise moneyPrice, after the yuan
        // sign; for example, item type 3 with current type 3 and a state other than 3 shows
        // renewPrice and the renew tag.
        findViewById<AppCompatTextView>(ViewIds.tvPrice).text =
            "￥${StringUtils.formatNumber(if (isRenew) item.renewPrice else item.moneyPrice)}"
        findViewById<AppCompatTextView>(ViewIds.tvTag).text =
            context.getString(if (isRenew) R.string.noble_tab_renew else R.string.noble_tab_open)

        findViewById<AppCompatImageView>(ViewIds.ivNoble).setImageResource(
            when (item.type) {
                2 -> R.mipmap.noble_2
                3 -> R.mipmap.noble_3
                4 -> R.mipmap.noble_4
                5 -> R.mipmap.noble_5
                else -> R.mipmap.noble_1
            }
        )
        // Only tiers strictly below the current type are greyed; with current type 3, types 1 and
        // 2 turn grey while 3 and above stay enabled.
        if (item.type < currentNobleType) {
            setViewGray()
        }
    }

    /**
     * Switches the background, text colors and tag visibility between the selected and unselected
     * styles, then passes the bound config to onCall, which does nothing by default.
     */
    fun setSelectView(
        selected: Boolean,
        onCall: ((NobleConfig?) -> Unit) = {},
    ) {
        this.setBackgroundResource(if (selected) R.drawable.noble_pay_selected else R.drawable.noble_pay_unselected)
        findViewById<AppCompatTextView>(ViewIds.tvName).setTextColor(Color.parseColor(if (selected) "#493A29" else "#E8B880"))
        findViewById<AppCompatTextView>(ViewIds.tvPrice).setTextColor(Color.parseColor(if (selected) "#493A29" else "#66FFFFFF"))
        // The open or renew tag set in initData is shown only while the card is selected.
        findViewById<AppCompatTextView>(ViewIds.tvTag).visibility =
            if (selected) View.VISIBLE else View.GONE
        onCall.invoke(nobleConfig)
    }


    //置为灰色
    fun setViewGray() {
        this.isEnabled = false
        val paint = Paint()
        val cm = ColorMatrix() //颜色矩阵
        cm.setSaturation(0f) //设置饱和度，0灰色，100过度彩色
        paint.setColorFilter(ColorMatrixColorFilter(cm)) //设置颜色过滤
        // The paint's color filter applies when the hardware layer is composited, so the whole
        // card, children included, draws in grey.
        setLayerType(LAYER_TYPE_HARDWARE, paint)
    }

}
