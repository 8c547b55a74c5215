/*
 * Lets the user enter a custom pay amount on an on-screen digit pad, checks it against the minimum
 * and maximum from a CustomInfoVo, and passes the accepted string to a callback. show() sets the
 * callback and info before the dialog is displayed, and onViewCreated reads them, so without info
 * it returns early and wires no views. Pad keys append or remove characters in et_amount. Its text
 * watcher clamps the value, toggles the confirm button and shows a diamond total. Views are looked
 * up once through viewCache, which is cleared when the view is destroyed.
 */
package com.live.voice_room.bussness.pay.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.hray.library.widget.shape.widget.HEditText
import com.hray.library.widget.shape.widget.HImageView
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.pay.data.bean.CustomInfoVo
import nk.MoneyFormatter
import nk.StringUtils
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import we.KeyboardUtils
import ext.SimpleTextWatcher
import ff.ViewClickUtil

class PayCustomMoneyDialog : BaseDialogFragment() {

    companion object {
        fun show(
            context: Context?,
            customInfoVo: CustomInfoVo,
            onPayMoney: (String) -> Unit
        ) {
            // A null context means nothing is shown and the callback is never called.
            context ?: return
            val dialog = PayCustomMoneyDialog()
            dialog.payCallback = onPayMoney
            dialog.customInfo = customInfoVo
            dialog.show(context, PayCustomMoneyDialog::class.java.simpleName)
        }
    }

    private var payCallback: (String) -> Unit = {}

    private var customInfo: CustomInfoVo? = null
    /**
     * Both bounds stay zero until onViewCreated copies them from customInfo; confirm also requires
     * maxAmount above zero.
     */
    private var minAmount = 0.toDouble()
    private var maxAmount = 0.toDouble()

    override fun getLayoutId() = R.layout.dialog_pay_custom_money

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping cached views keeps a recreated hierarchy from receiving references to the old
        // views.
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising

        // Without customInfo, none of the labels, keypad or listeners below are set up.
        val customInfoV = customInfo ?: return
        minAmount = customInfoV.minPayAmount
        maxAmount = customInfoV.maxPayAmount
        findCachedView<TextView>(ViewIds.tv_min_amount)?.text = getString(
            R.string.str_min_pay_money2,
            MoneyFormatter.format(minAmount.toString())
        )
        findCachedView<AppCompatTextView>(ViewIds.tv_max_amount)?.text =
            getString(R.string.str_max_pay_money, MoneyFormatter.format(maxAmount.toString()))

        // The length limit is the digit count of maxAmount's integer part plus one; for example,
        // 5000.0 gives 4 + 1 = 5 characters.
        findCachedView<HEditText>(ViewIds.et_amount)
            ?.filters = arrayOf(InputFilter.LengthFilter(maxAmount.toInt().toString().length + 1))

        initKeyboard()

        findCachedView<HEditText>(ViewIds.et_amount)?.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                val inputStr = sequence?.toString()?.trim()
                // The minimum hint is visible only while the field is empty.
                findCachedView<AppCompatTextView>(ViewIds.tv_min_amount)?.visibility =
                    if (TextUtils.isEmpty(inputStr)) View.VISIBLE else View.GONE

                if (inputStr.isNullOrEmpty()) {
                    findCachedView<HTextView>(ViewIds.tv_sure)?.run {
                        alpha = 0.7f
                        isEnabled = false
                    }
                    findCachedView<AppCompatTextView>(ViewIds.tv_diamond)?.text = ""
                    return
                }

                // runCatching swallows parse failures, so non-numeric text leaves the button and
                // labels unchanged; the returns inside exit onTextChanged because runCatching is
                // inline.
                runCatching {
                    // Zero is replaced by "1", and setText runs this watcher again on the new
                    // text.
                    if (inputStr.toDouble() <= 0) {
                        findCachedView<HEditText>(ViewIds.et_amount)?.setText("1")
                        return
                    }
                    // Values above the maximum are clamped to its integer part; for example, 60000
                    // with a maximum of 50000.0 becomes "50000", which is then checked again.
                    if (inputStr.toDouble() > maxAmount) {
                        findCachedView<HEditText>(ViewIds.et_amount)?.setText(maxAmount.toInt().toString())
                        return
                    }

                    // Input below minAmount gets past both clamps but leaves confirm disabled.
                    val isValid = !TextUtils.isEmpty(inputStr) && minAmount <= inputStr.toDouble()
                            && inputStr.toDouble() <= maxAmount

                    findCachedView<HTextView>(ViewIds.tv_sure)?.run {
                        alpha = if (isValid) 1f else 0.7f
                        isEnabled = isValid
                    }

                    // The diamond count is the integer input times diamondsBaseNum, or 0 when that
                    // is null; for example, 30 with a base of 10 shows 300 formatted, then the
                    // diamond label.
                    findCachedView<TextView>(ViewIds.tv_diamond)?.text = "${
                        StringUtils.formatNumber(
                            (inputStr.toInt() * (customInfo?.diamondsBaseNum
                                ?: 0)).toString()
                        )
                    }${getString(R.string.diamond)}"

                    // The maximum hint appears only once the input reaches maxAmount.
                    findCachedView<AppCompatTextView>(ViewIds.tv_max_amount)?.visibility =
                        if (inputStr.toDouble() >= maxAmount) View.VISIBLE else View.GONE

                }
            }
        })

        findCachedView<HTextView>(ViewIds.tv_sure)?.run {
            ViewClickUtil.setClickListener(this) {
                // A null text gives the string "null" here, which fails to parse below and is
                // ignored.
                val amount = findCachedView<HEditText>(ViewIds.et_amount)?.text?.trim().toString()
                if (maxAmount > 0 && amount.isNotEmpty()) {
                    // Unparsable input is ignored
                    runCatching {
                        // This is the same range check as in the watcher; the dialog is dismissed
                        // before the callback receives the amount as typed.
                        if (minAmount <= amount.toDouble() && amount.toDouble() <= maxAmount) {
                            dismissAllowingStateLoss()
                            payCallback.invoke(amount)
                        }
                    }
                }
            }
        }
    }

    override fun initWindow() {
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(360f)
        )
    }

    /**
     * Keyed by view id and filled lazily by findCachedView.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * The cast is unchecked, so asking for the wrong view type fails only where the result is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(@IdRes id: Int): T? {
        // A missing view returns null from the whole function without caching anything, so a later
        // call looks it up again.
        return viewCache.getOrPut(id) {
            view?.findViewById(id) ?: return null
        } as T?
    }

    fun initKeyboard() {
        // Confirm starts dimmed; only the text watcher changes its enabled state afterwards.
        findCachedView<HTextView>(ViewIds.tv_sure)?.alpha = 0.7f

        findCachedView<HEditText>(ViewIds.et_amount)?.run {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }

        // When the context is not an Activity, as? yields null here.
        KeyboardUtils.showSoftInput(context as? Activity, findCachedView<HEditText>(ViewIds.et_amount))

        findCachedView<RecyclerView>(ViewIds.rv_keyboard)?.run {
            // Three columns put digits 1 to 9 in rows of three; zero and delete are separate
            // views.
            this.layoutManager = GridLayoutManager(this@PayCustomMoneyDialog.context, 3)
            this.adapter = KeyboardAdapter().apply {
                setList(mutableListOf("1", "2", "3", "4", "5", "6", "7", "8", "9"))
                setOnItemClickListener { adapter, view, position ->
                    if (adapter.data.size > position) {
                        val num = adapter.data[position] as String
                        appendKey(num)
                    }
                }
            }
        }

        findCachedView<HImageView>(ViewIds.iv_delete)?.setOnClickListener {
            deleteLastChar()
        }

        findCachedView<HTextView>(ViewIds.tv_zero)?.setOnClickListener {
            appendKey("0")
        }
    }

    /**
     * Appends to the trimmed text and moves the cursor to the end, so digits always go last
     * wherever the cursor was. The LengthFilter also applies to setText, so digits past the limit
     * are dropped, and the watcher may clamp the result.
     */
    fun appendKey(value: String?) {
        if (value.isNullOrEmpty()) return
        val oldAmount = findCachedView<HEditText>(ViewIds.et_amount)?.text?.toString()?.trim()?.toString() ?: ""
        findCachedView<HEditText>(ViewIds.et_amount)?.setText("$oldAmount$value")
        findCachedView<HEditText>(ViewIds.et_amount)?.setSelection(findCachedView<HEditText>(ViewIds.et_amount)?.text?.length ?: 0)
    }

    /**
     * Removes the character just before the cursor; for example, "1234" with the cursor at 2
     * becomes "134", with the cursor at 1.
     */
    fun deleteLastChar() {
        val oldAmount =
            findCachedView<HEditText>(ViewIds.et_amount)?.text?.toString()?.trim()?.toString() ?: ""

        if (oldAmount.isEmpty()) return

        // Only selectionEnd is used, so with a selected range just the one character before its
        // end is removed.
        val cursorPosition = findCachedView<HEditText>(ViewIds.et_amount)?.selectionEnd ?: return

        // A cursor at the start has nothing before it to delete.
        if (cursorPosition <= 0) {
            return
        }

        val start = cursorPosition - 1
        val end = oldAmount.length
        var newAmount = oldAmount.substring(0, start)
        newAmount += oldAmount.substring(cursorPosition, end)
        findCachedView<HEditText>(ViewIds.et_amount)?.setText(newAmount)
        findCachedView<HEditText>(ViewIds.et_amount)?.setSelection(start)
    }
}
