/*
 * Bottom-sheet date picker that builds a WheelTime on the layout's wheel container, in either
 * year-month-day or year-month form. It preselects an optional initial date, and on save parses
 * the wheel's text into a Date for onResult. Callers set the public fields such as pickerMode,
 * initialDate, cyclic and onResult before the view is created, since onViewCreated reads them
 * once. setupWheel must run before applyInitialDate or setSelectedDate, because both use the
 * lateinit wheelTime.
 */
package com.live.voice_room.bussness.user.anchorCenter.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.view.WheelTime
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import ff.setClickListener
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import java.util.Calendar
import java.util.Date

class PickDateSelectDialog : BaseDialogFragment() {

    var cyclic: Boolean = false
    var onResult: (Date) -> Unit = {}
    var itemsVisibleCount = 3

    // 初始日期
    var initialDate: String = ""

    // 选择器模式：1=年月日, 2=年月
    var pickerMode: Int = 1

    lateinit var wheelTime: WheelTime

    /**
     * Holds views keyed by id; findViewCached fills it lazily, and onDestroyView empties it so
     * that a recreated view never gets old instances.
     */
    var viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int = R.layout.user_dialog_pick_date_select

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        setupWheel()

        // 设置初始日期
        applyInitialDate(initialDate)

        findViewCached<AppCompatTextView>(ViewIds.tv_cancel).setClickListener {
            onCancel()
        }
        findViewCached<AppCompatTextView>(ViewIds.tv_save).setClickListener {
            onSave()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun initWindow() {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(315f))
    }

    /**
     * Returns the cached view for the id, or else looks it up in the fragment's view and caches a
     * hit; a miss, or an absent view, caches nothing and hands null to the caller through the
     * unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(@IdRes id: Int): T {
        var v = viewCache[id]
        if (v != null) return v as T
        v = view?.findViewById(id)
        if (v != null) {
            viewCache[id] = v
        }
        return v as T
    }

    private fun onCancel() {
        dismiss()
    }

    private fun onSave() {
        // The wheel's text is parsed back with WheelTime's shared format, so a parse error throws
        // here, before onResult runs and while the dialog is still open.
        val dateTime = WheelTime.dateFormat.parse(wheelTime.getTime())
        onResult(dateTime)
        dismiss()
    }

    fun setupWheel() {
        when (pickerMode) {
            1 -> { // 年月日模式
                wheelTime = WheelTime(
                    findViewCached<LinearLayout>(ViewIds.ll_pick),
                    booleanArrayOf(true, true, true, false, false, false),
                    Gravity.CENTER,
                    20
                )
                val startDate = Calendar.getInstance()
                // In day mode the range runs from the first day of 1979 to December 31 of the
                // current year, and the wheel opens on December 31 of the year two before the
                // current one (month index 11).
                startDate.set(1979, Calendar.JANUARY, 1)

                val endDate = Calendar.getInstance()
                endDate.time = Date()
                endDate[endDate[Calendar.YEAR], Calendar.DECEMBER] = 31

                wheelTime.setRangDate(startDate, endDate)
                wheelTime.setPicker(endDate[Calendar.YEAR] - 2, 11, 31, 0, 0, 0)
            }
            2 -> { // 年月模式
                wheelTime = WheelTime(
                    findViewCached<LinearLayout>(ViewIds.ll_pick),
                    booleanArrayOf(true, true, false, false, false, false),
                    Gravity.CENTER,
                    20
                )
                val startDate = Calendar.getInstance()
                // Calendar is lenient here: day 0 rolls back to the last day of the previous
                // month, so the start becomes December 31, 1978; likewise month 12 with day 0
                // below becomes December 31 of the current year.
                startDate.set(1979, Calendar.JANUARY, 0)

                val endDate = Calendar.getInstance()
                endDate.time = Date()
                endDate[endDate[Calendar.YEAR], 12] = 0

                wheelTime.setRangDate(startDate, endDate)
                wheelTime.setPicker(endDate[Calendar.YEAR] - 2, 11, 0, 0, 0, 0)
            }
        }

        wheelTime.setLineSpacingMultiplier(2.4f)
        wheelTime.setDividerColor(Color.parseColor("#00000000"))
        wheelTime.setTextColorCenter(ContextCompat.getColor(requireContext(), R.color.common_tv_main1_color))
        wheelTime.setTextColorOut(ContextCompat.getColor(requireContext(), R.color.common_tv_main2_color))

        // cyclic and itemsVisibleCount are read only here, so changing them after the view exists
        // has no effect.
        wheelTime.setCyclic(cyclic)
        wheelTime.setItemsVisible(itemsVisibleCount)
        wheelTime.setLabels(
            getString(R.string.timepicker_year),
            getString(R.string.timepicker_month),
            getString(R.string.timepicker_day),
            "", "", ""
        )
        wheelTime.isCenterLabel(false)
    }

    /**
     * 设置选择器的初始日期
     * @param year 年份
     * @param month 月份 (1-12)
     * @param day 日期
     */
    fun setSelectedDate(year: Int, month: Int, day: Int) {
        // WheelTime内部月份从0开始，所以需要减1
        wheelTime.setPicker(year, month - 1, day)
    }

    /**
     * 应用初始日期到选择器
     * @param dateString 日期字符串，格式为 "yyyy-MM-dd" 或 "yyyy-MM"
     */
    fun applyInitialDate(dateString: String) {
        // Strings without a dash, including the empty default, leave the picker at the setupWheel
        // default; every part used must be numeric, since toInt throws on anything else.
        if (dateString.contains("-")) {
            val parts = dateString.split("-")
            when {
                parts.size >= 3 -> {
                    val year = parts[0].toInt()
                    val month = parts[1].toInt()
                    val day = parts[2].toInt()
                    setSelectedDate(year, month, day)
                }
                parts.size >= 2 -> {
                    val year = parts[0].toInt()
                    val month = parts[1].toInt()
                    // For yyyy-MM input the day is passed as 0, the same day value setupWheel uses
                    // in year-month mode.
                    setSelectedDate(year, month, 0)
                }
                parts.isNotEmpty() -> {
                    val year = parts[0].toInt()
                    setSelectedDate(year, 1, 0)
                }
            }
        }
    }
}
