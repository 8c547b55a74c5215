/*
 * A purchase row for one prop. It shows the item's animation, name, discount, discounted and
 * original diamond price and remaining count, and keeps a quantity field between minNum and
 * maxNum. The text watcher, the plus and minus buttons and setMaxNum all go through handleEditNum
 * or setEditNumText, which share editNum, minNum and maxNum. initData must run before a purchase
 * can fire, because the buy button passes the stored PropVo to the listener given to setListener
 * and does nothing while it is null.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.CustomEditText
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.features.box.data.bean.PropVo
import com.live.voice_room.bussness.live.view.widget.AnimPlayView
import ext.SimpleTextWatcher
import ff.setClickListener
import ff.ViewClickUtil
import nk.MoneyFormatter
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import we.ToastUtils

class PropItemView  @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    /**
     * Cap on quantity. It is 100 until setMaxNum receives the item's remaining count, and 0 when
     * nothing is left.
     */
    private var maxNum = 100// 最大值
    /**
     * Floor on quantity: 1 normally, and 0 together with maxNum when the stock is empty.
     */
    private var minNum = 1 //最小值
    /**
     * Quantity the buy button reports. It can differ from the field text while the field is empty
     * or holds unparsable text.
     */
    private var editNum = 1 // 当前值
    fun interface PropListener {
        fun onPropPurchase(num: Int, propVo: PropVo)
    }
    private var mPropVo: PropVo ?= null

    private var mPropListener: PropListener ?= null
    init {
        inflate(context, R.layout.widget_prop_item_view, this)
        initView()
        // Applies the default cap so the field, input filter and button icons start in a
        // consistent state before any data arrives.
        setMaxNum(maxNum)

    }

    /**
     * Normalises the field text. Empty or non-numeric input is ignored and leaves editNum
     * unchanged. Values outside the range are rewritten to the nearest bound. In-range values are
     * rewritten only when not in canonical form, e.g. "05" becomes "5". Rewriting calls setText,
     * which re-enters the watcher; the second pass sees canonical in-range text and stops.
     */
    private fun handleEditNum(editNumStr: String?) {
        if (editNumStr.isNullOrEmpty()) return
        try {
            val tmpEditNum = editNumStr.toInt()
            if (tmpEditNum < minNum) {
                setEditNumText(minNum)
            } else if (tmpEditNum > maxNum) {
                setEditNumText(maxNum)
            } else {
                // True when the text is already what the field shows and has no leading zeros, so
                // only state and icons are updated and no further setText round starts.
                val isSet = editNumStr == findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).text.toString()
                        && tmpEditNum.toString() == editNumStr
                setEditNumText(tmpEditNum, !isSet)
            }
        } catch (e: Throwable) {
        }
    }

    private fun initView() {
        val nowPriceTv = findViewById<AppCompatTextView>(ViewIds.ID_NOW_PRICE_TV)
        ViewClickUtil.applyFont(nowPriceTv, context.assets)
        findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                super.onTextChanged(s, start, before, count)
                handleEditNum(s?.toString())
            }
        })
        findViewById<AppCompatImageView>(ViewIds.ID_ADD_IV).setOnClickListener {
            if (editNum >= maxNum) return@setOnClickListener
            // With an empty field the press restores minNum instead of stepping, because editNum
            // still holds the last valid value. The prefix ++ writes editNum before setEditNumText
            // runs.
            val tmpNum = if (findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).text.toString().isEmpty()) {
                minNum
            } else ++editNum
            setEditNumText(tmpNum)
        }
        findViewById<AppCompatImageView>(ViewIds.ID_REDUCE_IV).setOnClickListener {
            if (editNum <= minNum) return@setOnClickListener
            val tmpNum = if (findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).text.toString().isEmpty()) {
                minNum
            } else --editNum
            setEditNumText(tmpNum)
        }
        findViewById<AppCompatTextView>(ViewIds.ID_BUY_TV).setClickListener {
            if (UserSession.isJuvenileMode()) {
                ToastUtils.show(context.getString(R.string.str_juvenile_use_restrict))
                return@setClickListener
            }
            if (maxNum <= 0) {
                ToastUtils.show(R.string.str_prop_shop_empty_pay_hint)
                return@setClickListener
            }
            if (findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).text?.trim().toString().isEmpty()) {
                ToastUtils.show(R.string.str_please_buy_num)
                return@setClickListener
            }

            // Skips the empty-stock case where editNum is 0. A null mPropVo aborts without calling
            // the listener.
            if (editNum > 0) { // 发起购买
                mPropListener?.onPropPurchase(editNum, mPropVo?: return@setClickListener)
            }
        }
    }

    /**
     * When isAddEdit is false, setText is skipped; callers pass false when they are already
     * reacting to the field's own text. After a rewrite the cursor moves to the end. Each button
     * icon switches to disabled at its bound, so with both bounds at 0 both buttons end disabled
     * and editNum is 0.
     */
    private fun setEditNumText(tmpNum: Int, isAddEdit: Boolean = true) {
        if (isAddEdit) {
            findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).setText(tmpNum.toString())
            findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).setSelection(tmpNum.toString().length)
        }
        editNum = tmpNum
        val maxNumTmp = maxNum

        val addIv = findViewById<AppCompatImageView>(ViewIds.ID_ADD_IV)
        if (editNum >= maxNumTmp) {
            editNum = maxNumTmp
            addIv.setImageResource(R.mipmap.ic_prop_add_disable)
        } else addIv.setImageResource(R.mipmap.ic_prop_add)
        val minNumTmp = minNum

        val reduceIv = findViewById<AppCompatImageView>(ViewIds.ID_REDUCE_IV)
        // Compares tmpNum rather than editNum, which the max check above may already have lowered.
        if (tmpNum <= minNumTmp) {
            editNum = minNumTmp
            reduceIv.setImageResource(R.mipmap.ic_prop_reduce_disable)
        } else reduceIv.setImageResource(R.mipmap.ic_prop_reduce)
    }
    /**
     * Stores the item even when it is null, which blocks purchases. It then fills the views and
     * caps the quantity at surplusNum.
     */
    fun initData(vo: PropVo?) {
        mPropVo = vo
        if (vo == null) return

        // Plays animationFile when it is present, otherwise falls back to iconFile.
        findViewById<AnimPlayView>(ViewIds.ID_ANIM_PLAY_VIEW).playAnim(if (vo.animationFile.isNullOrEmpty()) vo.iconFile else vo.animationFile, Int.MAX_VALUE, false, -1L)

        findViewById<AppCompatTextView>(ViewIds.ID_TITLE_TV).text = vo.goodsName
        // 折扣
        findViewById<HTextView>(ViewIds.ID_DISCOUNT_TV).text = String.format(context.getString(R.string.str_discount_num),
            MoneyFormatter.format(MoneyFormatter.divide(vo.discount.toString(), "10"))
        )
        // 折扣后的钻石
        findViewById<AppCompatTextView>(ViewIds.ID_NOW_PRICE_TV).text = vo.diamond.toString()
        // 原价
        findViewById<AppCompatTextView>(ViewIds.ID_ORIGINAL_PRICE_TV).text = String.format(context.getString(R.string.str_original_price_num), vo.orgDiamond.toString())

        setMaxNum(vo.surplusNum)
    }

    fun setListener(listener: PropListener) {
        mPropListener = listener
    }

    fun setMaxNum(num: Int) {
        // Zero or negative stock sets both bounds to 0, shows 0 in the field and locks the field
        // so no quantity can be typed.
        if (num <= 0) {
            maxNum = 0
            minNum = 0
            findViewById<AppCompatTextView>(ViewIds.ID_PURCHASE_NUM_TV).text =
                String.format(context.getString(R.string.str_today_rush_purchase_num), maxNum.toString())
            setEditNumText(minNum)
            findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).isEnabled = false
            findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).isFocusable = false
            return
        }
        findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).isEnabled = true
        findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).isFocusable = true
        maxNum = num//最大值
        minNum = 1
        // Allows one more digit than the cap so over-cap entries can be typed and then clamped.
        // For example, a cap of 100 allows four characters, and 9999 is rewritten to 100.
        findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).filters = arrayOf(InputFilter.LengthFilter(num.toString().length + 1))// 限制输入位数

        findViewById<AppCompatTextView>(ViewIds.ID_PURCHASE_NUM_TV).text =
            String.format(context.getString(R.string.str_today_rush_purchase_num), maxNum.toString())
        // Revalidates whatever is already typed against the new bounds.
        handleEditNum(findViewById<CustomEditText>(ViewIds.ID_BUY_NUM_ET).text.toString())
    }
}
