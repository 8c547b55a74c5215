/*
 * Shows a filter screen where the user picks either a start and end day or a whole month, plus an
 * income type, then posts the result as a DateFilterBean on the default EventBus and closes.
 * Tapping a date bar sets filterMode and opens the date wheel. onDateSelected stores the picked
 * date in the field that filterMode names and shows it on that bar. The title bar's right button
 * runs onClickRight, which builds the bean from filterMode and the stored dates. filterMode must
 * be set before showDatePicker runs, because the picker and the later callback both read it.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.BarView
import com.hray.library.widget.titlebar.TitleBar
import com.live.voice_room.bussness.user.anchorCenter.data.bean.DateFilterBean
import com.live.voice_room.bussness.user.anchorCenter.dialog.SetTypeDialog
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import nk.AgeZodiacUtils
import nk.StringUtils
import oj.CalendarDate
import androidx.core.content.ContextCompat
import utils.ImageLoader
import we.ToastUtils
import datepicker.DateWheelDialog

class RecordFilterActivity 
  
 : HActivity<HMvpPresenter<*>>(),  TitleBar.OnClickRightListener,  View.OnClickListener,  DateWheelDialog.OnDateSelectListener
 {

    // Filled only by onDateSelected in mode 1; stays null until the user picks a start day.
    private var startDate: CalendarDate? = null

    private var endDate: CalendarDate? = null

    // Picked month in mode 3; only its year and month are used when the bean is built.
    private var monthStart: CalendarDate? = null

    private var filterBean: DateFilterBean? = null

    // Selection from SetTypeDialog, 0 until the user chooses; sent as a string in every posted
    // bean.
    private var incomeType: Int = 0

    // Read from the "DetailsType" extra; the value 1 hides the income type bar.
    private var detailsType: Int = 0

    // 1 = start date, 2 = end date, 3 = month
    private var filterMode: Int = 1

    private var dialog: Dialog? = null

    // Set by the dialog's show and dismiss listeners so that repeated taps cannot open a second
    // picker.
    private var dialogShowing: Boolean = false

    override fun getLayoutId(): Int =
        R.layout.user_activity_center_record_filter

    override fun onCancel() {
    }

    override fun initView() {
        // Defaults to 0 when the screen is opened without the extra.
        this.detailsType = this.getIntent().getIntExtra("DetailsType", 0)
        this.filterBean = DateFilterBean()
        getTitleBar().setOnClickRightListener(this as TitleBar.OnClickRightListener)
        // This icon is the confirm button; its clicks reach onClickRight through the listener set
        // above.
        getTitleBar().addRightSrc(R.drawable.ic_record_filter_sure, 24, 0f, 12f, 0f, 0f)
        if (this.detailsType == 1) {
            this.findViewById<BarView>(R.id.incomeTypeBar).setVisibility(View.GONE)
        }
        this.findViewById<View>(R.id.tabDateRange).setOnClickListener(this)
        this.findViewById<View>(R.id.tabMonth).setOnClickListener(this)
        this.findViewById<View>(R.id.startDateBar).setOnClickListener(this)
        this.findViewById<View>(R.id.endDateBar).setOnClickListener(this)
        this.findViewById<View>(R.id.monthBar).setOnClickListener(this)
        this.findViewById<View>(R.id.incomeTypeBar).setOnClickListener(this)
    }

    // Each branch compares the clicked view by identity against a fresh findViewById lookup.
    override fun onClick(v: View?) {
        // The tabs only restyle themselves and swap which bars are visible. They leave filterMode
        // alone, so the filter that is sent follows the last date bar tapped, not the visible tab.
        if (v === this.findViewById<View>(R.id.tabDateRange)) {
            this.findViewById<View>(R.id.tabDateRange).setBackgroundResource(R.drawable.shape_record_sel_bg)
            this.findViewById<TextView>(R.id.tabDateRange).setTextColor(Color.parseColor("#FFFFFF"))
            this.findViewById<View>(R.id.tabMonth).setBackground(null)
            this.findViewById<TextView>(R.id.tabMonth).setTextColor(ContextCompat.getColor(this as Context, R.color.color_withdraw_history2))
            this.findViewById<View>(R.id.startDateBar).setVisibility(View.VISIBLE)
            this.findViewById<View>(R.id.endDateBar).setVisibility(View.VISIBLE)
            this.findViewById<View>(R.id.monthBar).setVisibility(View.GONE)
        } else if (v === this.findViewById<View>(R.id.tabMonth)) {
            this.findViewById<View>(R.id.tabMonth).setBackgroundResource(R.drawable.shape_record_sel_bg)
            this.findViewById<TextView>(R.id.tabMonth).setTextColor(Color.parseColor("#FFFFFF"))
            this.findViewById<View>(R.id.tabDateRange).setBackground(null)
            this.findViewById<TextView>(R.id.tabDateRange).setTextColor(ContextCompat.getColor(this as Context, R.color.color_withdraw_history2))
            this.findViewById<View>(R.id.startDateBar).setVisibility(View.GONE)
            this.findViewById<View>(R.id.endDateBar).setVisibility(View.GONE)
            this.findViewById<View>(R.id.monthBar).setVisibility(View.VISIBLE)
        } else if (v === this.findViewById<View>(R.id.startDateBar)) {
            this.filterMode = 1
            // Opens the picker on today's date; splitDate's result is indexed as year, month, day
            // in showDatePicker.
            this.showDatePicker(AgeZodiacUtils.splitDate(StringUtils.formatDate("yyyy-MM-dd", System.currentTimeMillis())))
        } else if (v === this.findViewById<View>(R.id.endDateBar)) {
            this.filterMode = 2
            this.showDatePicker(AgeZodiacUtils.splitDate(StringUtils.formatDate("yyyy-MM-dd", System.currentTimeMillis())))
        } else if (v === this.findViewById<View>(R.id.monthBar)) {
            this.filterMode = 3
            // Only year and month are formatted here, so "-1" is appended to give splitDate a
            // third part, day 1.
            this.showDatePicker(AgeZodiacUtils.splitDate(StringUtils.formatDate("yyyy-MM", System.currentTimeMillis()) + "-1"))
        } else if (v === this.findViewById<View>(R.id.incomeTypeBar)) {
            SetTypeDialog.show(this as Context, 0, object : SetTypeDialog.GenderSelectListener {
                override fun onGenderSelected(selectedGenderId: Int) {
                    this@RecordFilterActivity.incomeType = selectedGenderId
                    // Ids 0 to 10 each set a label; any other id still updates incomeType but
                    // leaves the bar text unchanged.
                    when (selectedGenderId) {
                        0 -> this@RecordFilterActivity.findViewById<BarView>(R.id.incomeTypeBar).setRightText(this@RecordFilterActivity.getString(R.string.in_come_all))
                        1 -> this@RecordFilterActivity.findViewById<BarView>(R.id.incomeTypeBar).setRightText(this@RecordFilterActivity.getString(R.string.in_come_gift))
                        2 -> this@RecordFilterActivity.findViewById<BarView>(R.id.incomeTypeBar).setRightText(this@RecordFilterActivity.getString(R.string.in_come_guard))
                        3 -> this@RecordFilterActivity.findViewById<BarView>(R.id.incomeTypeBar).setRightText(this@RecordFilterActivity.getString(R.string.in_come_radio))
                        4 -> this@RecordFilterActivity.findViewById<BarView>(R.id.incomeTypeBar).setRightText(this@RecordFilterActivity.getString(R.string.noble))
                        5 -> this@RecordFilterActivity.findViewById<BarView>(R.id.incomeTypeBar).setRightText(this@RecordFilterActivity.getString(R.string.square_income))
                        6 -> this@RecordFilterActivity.findViewById<BarView>(R.id.incomeTypeBar).setRightText(this@RecordFilterActivity.getString(R.string.pay_income))
                        7 -> this@RecordFilterActivity.findViewById<BarView>(R.id.incomeTypeBar).setRightText(this@RecordFilterActivity.getString(R.string.reply_income))
                        8 -> this@RecordFilterActivity.findViewById<BarView>(R.id.incomeTypeBar).setRightText(this@RecordFilterActivity.getString(R.string.in_come_lucky))
                        9 -> this@RecordFilterActivity.findViewById<BarView>(R.id.incomeTypeBar).setRightText(this@RecordFilterActivity.getString(R.string.in_come_pay_room))
                        10 -> this@RecordFilterActivity.findViewById<BarView>(R.id.incomeTypeBar).setRightText(this@RecordFilterActivity.getString(R.string.in_come_call))
                    }
                }
            })
        }
    }

    // findDate needs at least three entries. Each one is passed to the builder minus one. The
    // maximum year, month and day are today's, so the wheel stops at the current date.
    fun showDatePicker(findDate: List<Int>) {
        if (this.dialogShowing) {
            return
        }
        // Returns at once while a picker is already showing, so a double tap cannot stack two
        // dialogs.
        val builder = DateWheelDialog.DatePickerBuilder(this as Context)
        builder
            .setYear(findDate.get(0).toInt() - 1)
            .setMonth(findDate.get(1).toInt() - 1)
            .setDay(findDate.get(2).toInt() - 1)
            .setMaxYear(AgeZodiacUtils.currentYear())
            .setMaxMonth(AgeZodiacUtils.splitDate(AgeZodiacUtils.currentDate()).get(1))
            .setMaxDay(AgeZodiacUtils.splitDate(AgeZodiacUtils.currentDate()).get(2))
            .setListener(this)
        // month mode only picks year and month
        if (this.filterMode == 3) {
            builder.hideDay()
        }
        this.dialog = builder.build()
        // The flag is cleared on dismiss however the dialog closes, so the next tap can open the
        // picker again.
        this.dialog!!.setOnShowListener({ this@RecordFilterActivity.dialogShowing = true })
        this.dialog!!.setOnDismissListener({ this@RecordFilterActivity.dialogShowing = false })
        this.dialog!!.show()
    }

    // Stores the unpadded CalendarDate and only pads its parts for display. For example, month "5"
    // and day "3" become "05" and "03". Right-to-left layouts show the parts in reverse order.
    override fun onDateSelected(date: CalendarDate) {
        val year = date.year
        var month = date.month
        var day = date.day
        if (month.length == 1) {
            month = "0" + month
        }
        if (day.length == 1) {
            day = "0" + day
        }
        // A filterMode outside 1 to 3 matches no branch, so the picked date is dropped.
        when (this.filterMode) {
            1 -> {
                this.startDate = date
                this.findViewById<BarView>(R.id.startDateBar)
                    .setRightText(if (ImageLoader.isRtl()) day + "-" + month + "-" + year else year + "-" + month + "-" + day)
            }
            2 -> {
                this.endDate = date
                this.findViewById<BarView>(R.id.endDateBar)
                    .setRightText(if (ImageLoader.isRtl()) day + "-" + month + "-" + year else year + "-" + month + "-" + day)
            }
            3 -> {
                this.monthStart = date
                this.findViewById<BarView>(R.id.monthBar)
                    .setRightText(if (ImageLoader.isRtl()) month + "-" + year else year + "-" + month)
            }
        }
    }

    // Picks one of three cases. A chosen month in mode 3 gives type 2. Both range dates set gives
    // type 0 or 1. Anything else gives type -1, for example when only a start day was picked.
    override fun onClickRight(view: View, position: Int) {
        val filterBean: DateFilterBean
        if (this.filterMode == 3 && this.monthStart != null) {
            // whole month: from the picked month's first day to its last day
            filterBean = DateFilterBean()
            filterBean.filterType = 2
            filterBean.startDate = this.monthStart
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from zero,
            // hence the -1 here and the +1 below.
            val calendar = Calendar.getInstance()
            calendar.set(filterBean.startDate!!.year.toInt(), filterBean.startDate!!.month.toInt() - 1, 1)
            // Moves to the last day of that month. February of a leap year gives 29, and April
            // gives 30.
            calendar.set(5, calendar.getActualMaximum(5))
            // The end date's month and day are plain numbers without zero padding.
            filterBean.endDate = CalendarDate(calendar.get(1).toString(), (calendar.get(2) + 1).toString(), calendar.get(5).toString())
        } else if (this.startDate != null && this.endDate != null) {
            filterBean = DateFilterBean()
            // 0 = a single day, 1 = a date range
            filterBean.filterType = if (!TextUtils.isEmpty(this.startDate?.year) && !TextUtils.isEmpty(this.startDate?.month) && !TextUtils.isEmpty(this.startDate?.day) && this.startDate?.year == this.endDate?.year && this.startDate?.month == this.endDate?.month && this.startDate?.day == this.endDate?.day) {
                0
            } else {
                1
            }
            filterBean.startDate = this.startDate
            filterBean.endDate = this.endDate
            if (filterBean.filterType == 1) {
                // A start after the end shows a toast and returns before posting, so the screen
                // stays open. A single day (type 0) skips this check.
                if (this.startDate!!.toMillis() > this.endDate!!.toMillis()) {
                    ToastUtils.show(R.string.date_invalid)
                    return
                }
            }
        } else {
            filterBean = DateFilterBean()
            filterBean.filterType = -1
        }
        // Applied to all three cases, including type -1.
        filterBean.incomeType = this.incomeType.toString()
        // Only subscribers registered at this moment receive the bean, because it is posted with
        // post, not postSticky.
        EventBus.getDefault().post(filterBean)
        this.finish()
    }

    companion object {
        /**
         * The detailsType given here is what initView reads back from the intent.
         */
        fun start(context: Context, detailsType: Int) {
            val intent = Intent(context, RecordFilterActivity::class.java)
            intent.putExtra("DetailsType", detailsType)
            context.startActivity(intent)
        }
    }
}
