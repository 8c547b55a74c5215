/*
 * Wraps a year-month-day wheel picker in a layout, limits it to dates from the start of 1900
 * through the end of the current year, and reports each change through onDateChangeListener.
 * getDate and both setCheckTime overloads read and move the same wheel.
 */
package com.live.voice_room.util

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.fengyou.books.R
import com.bigkoo.pickerview.view.WheelTime
import java.util.Calendar
import java.util.Date

/**
 * 时间轮自定义View
 */
class DataPickView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private lateinit var wheelTime: WheelTime
    /**
     * Must be assigned before the user first turns a wheel. The change callback reads it without a
     * check, and reading an unassigned lateinit throws.
     */
    lateinit var onDateChangeListener: OnDateChangeListener

    init {
        init()
    }

    private fun init() {
        inflate(context, R.layout.widget_user_pick_date, this)
        // The flags show only the year, month and day wheels.
        wheelTime = WheelTime(findViewById<LinearLayout>(R.id.timepicker), booleanArrayOf(true, true, true, false, false, false), 17, 24)
        setTime()
        // These run after setTime, so these resource colours replace the ones that setTime sets.
        wheelTime.setTextColorCenter(ContextCompat.getColor(context, R.color.common_tv_main1_color))
        wheelTime.setTextColorOut(ContextCompat.getColor(context, R.color.common_tv_main2_color))
    }


    private fun setTime() {
        //设置可以选开始时间
        val startDate = Calendar.getInstance()
        startDate.set(1900, 0, 1)
        val endTime = Calendar.getInstance()
        endTime.time = Date()
        // Indexed assignment calls Calendar.set(year, month, day), moving the end to December 31
        // of the current year, since months are zero-based. The wheel then starts on December 31
        // two years before the current year.
        endTime[endTime[Calendar.YEAR], 11] = 31
        wheelTime.setRangDate(startDate, endTime)
        //初始化时间
        wheelTime.setPicker(
                endTime[Calendar.YEAR] - 2,
                11,
                31,
                0,
                0,
                0
        )
        wheelTime.setLineSpacingMultiplier(1.3f)
        wheelTime.setDividerColor(Color.parseColor("#00000000"))
        wheelTime.setTextColorCenter(Color.parseColor("#000000"))
        wheelTime.setTextColorOut(Color.parseColor("#B3B3B3"))//非中心线时间颜色
        wheelTime.setCyclic(false)
        wheelTime.setLabels("", "", "", "", "", "")
        wheelTime.isCenterLabel(false)
        wheelTime.setSelectChangeCallback {
            onDateChangeListener.onDateChanged(WheelTime.dateFormat.parse(wheelTime.getTime()))
        }

    }

    fun getDate(): Date {
        // Throws if WheelTime.dateFormat cannot parse the wheel text.
        return WheelTime.dateFormat.parse(wheelTime.getTime())!!
    }

    /**
     * 是否显示年月日的标签
     */
    fun isShowLabel(isShow: Boolean) {
        if (!isShow) {
            wheelTime.setLabels("", "", "", "", "", "")
        }
    }


    /**
     * 设置默认时间
     */
    fun setCheckTime(year: Int, month: Int, day: Int) {
        // Takes a one-based month and converts it for the wheel, so month 3 selects index 2.
        wheelTime.setPicker(year, month - 1, day)
    }

    /**
     * 设置时间
     */
    fun setCheckTime(date: String) {
        // Expects year, month and day parts joined by hyphens. Strings without a hyphen are
        // ignored, and fewer than three parts or non-numeric parts throw.
        if (date.contains("-")) {
            val split = date.split("-")
            setCheckTime(split[0].toInt(), split[1].toInt(), split[2].toInt())
        }
    }

    fun setGuildUI() {
        wheelTime.setLabels("", "", "", "", "", "")
        // Makes the centre text white and keeps the outer text grey.
        wheelTime.setTextColorCenter(Color.parseColor("#FFFFFF"))
        wheelTime.setTextColorOut(Color.parseColor("#B3B3B3"))
    }

    interface OnDateChangeListener {
        fun onDateChanged(date: Date)
    }
}
