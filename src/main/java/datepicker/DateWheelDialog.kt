/*
 * Builds and shows a bottom-anchored dialog with three scrolling wheels for year, month and day,
 * and reports the chosen date to a listener. DatePickerBuilder collects the initial date, optional
 * limits and options through chained setters. build() then inflates the layout, fills each wheel
 * with zero-padded number strings from PaddedRange, and wires the wheel and button handlers. When
 * the year or month wheel moves, the selection is pulled back inside the limits and the day list
 * is rebuilt for that month's length; when the day wheel moves, the day is clamped only on the
 * limit year and month. build() stores the wheels in a PickerState shared with the dialog, and
 * selectedDate reads them, so it works only after build().
 */
package datepicker

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.fengyou.books.R
import com.live.voice_room.common.widget.mypicker.LoopView
import oj.CalendarDate
import java.util.Calendar

/**
 * The dialog itself only holds the PickerState handed over by the builder; all layout, wheels and
 * handlers are set up in DatePickerBuilder.build().
 */
class DateWheelDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    companion object

    private lateinit var params: PickerState

    @JvmName("applyParams") private fun setParams(params: PickerState) {
        this.params = params
    }

    /**
     * 保存已显示日期选择器信息
     */
    class PickerState internal constructor() {
        /**
         * Wheel references are filled in by build(), and selectedDate reads their current values,
         * so they stay null until build() runs.
         */
        var yearView: LoopView? = null
        var monthView: LoopView? = null
        var dayView: LoopView? = null
        /**
         * Receives the confirmed date or a cancel-button press; both handlers call it with !!, so
         * it must be set before either button is tapped.
         */
        var listener: OnDateSelectListener? = null
        val lightTheme = true
        /**
         * Fixed at true, so both an outside touch and the back key cancel the dialog; such a
         * cancel does not call listener.onCancel, which only the cancel button triggers.
         */
        val cancelable = true
    }

    interface OnDateSelectListener {
        fun onDateSelected(date: CalendarDate)
        fun onCancel()
    }

    class DatePickerBuilder(private val context: Context) {
        /**
         * Created with the builder and handed to the dialog at the end of build(), so the builder
         * and the dialog share the same wheels and listener.
         */
        private var params = PickerState()
        /**
         * Null fields fall back in build(): year, month and day take today's calendar values, and
         * null limits skip their clamping.
         */
        private var year: Int? = null
        private var month: Int? = null
        private var day: Int? = null
        private var minYear: Int? = null
        private var maxYear: Int? = null
        private var minMonth: Int? = null
        private var maxMonth: Int? = null
        private var minDay: Int? = null
        private var maxDay: Int? = null
        private var hideDay = false


        companion object {
            private fun onCancelClick(dialog: DateWheelDialog, builder: DatePickerBuilder, v: View?) {
                dialog.dismiss()
                builder.params.listener!!.onCancel()
            }

            /**
             * Shared by the year and month wheels; position is not used, and the wheels' current
             * values are read instead. A year below minYear or above maxYear jumps to that limit,
             * and on the limit year itself the month is pulled up to minMonth or down to maxMonth.
             */
            private fun onYearMonthChanged(builder: DatePickerBuilder, yearView: LoopView, monthView: LoopView, dayView: LoopView, position: Int) {
                val minYear = builder.minYear
                val maxYear = builder.maxYear
                val minMonth = builder.minMonth
                val maxMonth = builder.maxMonth
                val calendar = Calendar.getInstance()
                if (minYear != null) {
                    if (yearView.currentItemValue.toInt() == minYear) {
                        if (minMonth != null) {
                            val currentMonth = monthView.currentItemValue.toInt()
                            if (currentMonth < minMonth) {
                                // The month list starts at "01", so month m sits at index m - 1;
                                // for example, minMonth 3 selects index 2.
                                monthView.setCurrentItem(minMonth - 1)
                            }
                        }
                    } else if (yearView.currentItemValue.toInt() < minYear) {
                        // The year list starts at 1900, so year 1950 is index 50.
                        yearView.setCurrentItem(minYear - 1900)
                    }
                }
                if (maxYear != null) {
                    if (yearView.currentItemValue.toInt() == maxYear) {
                        if (maxMonth != null) {
                            val currentMonth = monthView.currentItemValue.toInt()
                            if (currentMonth > maxMonth) {
                                monthView.setCurrentItem(maxMonth - 1)
                            }
                        }
                    } else if (yearView.currentItemValue.toInt() > maxYear) {
                        yearView.setCurrentItem(maxYear - 1900)
                    }
                }

                // 设置最新的年月
                calendar.set(yearView.currentItemValue.toInt(), monthView.currentItemValue.toInt() - 1, 1)
                // 重新生成天数
                calendar.roll(Calendar.DAY_OF_MONTH, false)
                // After the date is set to the 1st of the chosen month, rolling DAY_OF_MONTH down
                // by one wraps to that month's last day without changing the month or year; for
                // example, February 2024 gives 29.
                val maxDayOfMonth = calendar[Calendar.DATE]
                // The day wheel keeps its index rather than its value and moves to the last day
                // when the new month is shorter: index 30 (the 31st) in April becomes 29, which
                // shows "30".
                val currentDay = dayView.currentItem
                dayView.setArrayList(PaddedRange.rangeOf(1, maxDayOfMonth))
                dayView.currentItem = if (currentDay >= maxDayOfMonth) maxDayOfMonth - 1 else currentDay
            }

            /**
             * Clamps the day only when the wheels show exactly the limit year and month and all
             * three limit fields of that side are set; with a maximum of 2030-06-15, picking 20 in
             * June 2030 moves to index 14 ("15"), while in May it stays.
             */
            private fun onDayChanged(builder: DatePickerBuilder, yearView: LoopView, monthView: LoopView, dayView: LoopView, position: Int) {
                val minYear = builder.minYear
                val maxYear = builder.maxYear
                val minMonth = builder.minMonth
                val maxMonth = builder.maxMonth
                val minDay = builder.minDay
                val maxDay = builder.maxDay
                if (minYear != null && minMonth != null && minDay != null) {
                    if (yearView.currentItemValue.toInt() == minYear) {
                        if (monthView.currentItemValue.toInt() == minMonth) {
                            val currentDay = dayView.currentItemValue.toInt()
                            if (currentDay < minDay) {
                                dayView.setCurrentItem(minDay - 1)
                            }
                        }
                    }
                }
                if (maxYear != null && maxMonth != null && maxDay != null) {
                    if (yearView.currentItemValue.toInt() == maxYear) {
                        if (monthView.currentItemValue.toInt() == maxMonth) {
                            val currentDay = dayView.currentItemValue.toInt()
                            if (currentDay > maxDay) {
                                dayView.setCurrentItem(maxDay - 1)
                            }
                        }
                    }
                }
            }

            /**
             * Dismisses the dialog first, then reports the date read from the wheels; the listener
             * must have been set beforehand.
             */
            private fun onConfirmClick(dialog: DateWheelDialog, builder: DatePickerBuilder, v: View?) {
                dialog.dismiss()
                builder.params.listener!!.onDateSelected(builder.selectedDate)
            }
        }

        /**
         * Each call makes a new dialog and view but reuses the same PickerState and overwrites its
         * wheel references, so selectedDate follows the most recently built dialog.
         */
        fun build(): DateWheelDialog {
            // 1. 生成对话框
            val dialog = DateWheelDialog(context, if (params.lightTheme) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog)
            // Inflated with a null parent, so the root layout parameters are not applied; the
            // window attributes set below size the dialog instead.
            val view = LayoutInflater.from(context).inflate(R.layout.common_layout_picker_date, null)

            // 2. 处理事件
            view.findViewById<View>(R.id.tv_cancel).setOnClickListener { v: View? -> onCancelClick(dialog, this, v) }

            // 3. 配置样式
            if (hideDay) {
                // Only the day container is hidden; the day wheel is still filled, and its value
                // still goes into selectedDate.
                view.findViewById<View>(R.id.fl_day).visibility = View.GONE
            }
            val calendar = Calendar.getInstance()
            val dayView = view.findViewById<View>(R.id.loop_day) as LoopView
            // Starts with the length of the initial month. The list is rebuilt for the real month
            // length after the year or month wheel changes. The year wheel shows year + 1 (below).
            val initialMonth = Calendar.getInstance()
            initialMonth.set(year?.let { it + 1 } ?: calendar[Calendar.YEAR], month ?: calendar[Calendar.MONTH], 1)
            dayView.setArrayList(PaddedRange.rangeOf(1, initialMonth.getActualMaximum(Calendar.DAY_OF_MONTH)))
            dayView.currentItem = day ?: calendar[Calendar.DATE]
            val yearView = view.findViewById<View>(R.id.loop_year) as LoopView
            // Holds 201 entries, "1900" through "2100".
            yearView.setArrayList(PaddedRange.rangeOf(1900, 201))
            yearView.currentItem = year?.let { (it - 1900) + 1 } ?: 2100
            yearView.setNotLoop()
            val monthView = view.findViewById<View>(R.id.loop_month) as LoopView
            // Holds twelve entries, "01" to "12", so index i shows month i + 1.
            monthView.setArrayList(PaddedRange.rangeOf(1, 12))
            monthView.currentItem = month ?: calendar[Calendar.MONTH]
            monthView.setNotLoop()
            // Year and month share one handler because a change to either can alter both the month
            // length and the limit checks.
            yearView.setListener { position -> onYearMonthChanged(this, yearView, monthView, dayView, position) }
            monthView.setListener { position -> onYearMonthChanged(this, yearView, monthView, dayView, position) }
            dayView.setListener { position -> onDayChanged(this, yearView, monthView, dayView, position) }
            view.findViewById<View>(R.id.tx_finish).setOnClickListener { v -> onConfirmClick(dialog, this, v) }

            // 4. 设置属性
            val window = dialog.window!!
            // Padding is cleared so that, at MATCH_PARENT width, the content reaches the screen
            // edges; the sheet then sits at the bottom and opens with the rising animation.
            window.decorView.setPaddingRelative(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.Animation_Bottom_Rising)
            dialog.setContentView(view)
            dialog.setCanceledOnTouchOutside(params.cancelable)
            dialog.setCancelable(params.cancelable)
            // The wheel references go into the shared state before the dialog receives it, so
            // selectedDate and the dialog see the same wheels.
            params.yearView = yearView
            params.monthView = monthView
            params.dayView = dayView
            dialog.setParams(params)
            return dialog
        }

        /**
         * Builds the date from the wheel strings as displayed, zero-padded (for example "2024",
         * "03", "07"); it throws if build() has not run, because the wheel references are still
         * null.
         */
        val selectedDate: CalendarDate
            get() {
                val currYear = params.yearView!!.currentItemValue
                val currMonth = params.monthView!!.currentItemValue
                val currDay = params.dayView!!.currentItemValue
                return CalendarDate(currYear, currMonth, currDay)
            }

        /**
         * Each setter stores its value and returns the builder for chaining; nothing is checked
         * until build().
         */
        fun setDay(day: Int) = apply { this.day = day }

        fun setMonth(month: Int) = apply { this.month = month }

        fun setYear(year: Int) = apply { this.year = year }

        fun setMaxDay(maxDay: Int) = apply { this.maxDay = maxDay }

        fun setMaxMonth(maxMonth: Int) = apply { this.maxMonth = maxMonth }

        fun setMaxYear(maxYear: Int) = apply { this.maxYear = maxYear }

        fun setListener(listener: OnDateSelectListener) = apply {
            params.listener = listener
        }

        fun hideDay() = apply { hideDay = true }

        object PaddedRange {
            /**
             * Returns count strings for start, start + 1 and so on, and values under 10 get a
             * leading zero, so rangeOf(1, 12) gives "01" to "12". A count of 0 gives an empty
             * list, and a negative count throws from arrayOfNulls.
             */
            fun rangeOf(start: Int, count: Int) = zeroPaddedRange(start, count)

            private fun zeroPaddedRange(start: Int, count: Int): List<String?> {
                val strings = arrayOfNulls<String>(count)
                for (i in start until (start + count)) {
                    strings[i - start] = (if (i < 10) "0" else "") + i
                }
                return listOf(*strings)
            }
        }
    }
}
