/*
 * Bottom sheet date picker for a birthday. The picker starts at oldValue, and each date change
 * recomputes the formatted date, age and zodiac sign held in fields. On confirm, a date that is
 * not after today is sent with its age and sign to OnBirthdayPickListener, while a later date only
 * shows a toast. oldValue and listener are lateinit and are filled by showDialog before show(),
 * which onCreate relies on.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.util.DataPickView
import com.lxj.xpopup.core.BottomPopupView
import nk.AgeZodiacUtils
import nk.StringUtils
import com.lxj.xpopup.XPopup as PopupFactory
import utils.DateUtil
import we.ToastUtils
import java.util.Calendar
import java.util.Date

class PickBirthdayDialog(context: Context) : BottomPopupView(context) {

    private var birthDay: String? = null
    private var zodiac: String? = null
    private var age: String = "20"
    private lateinit var oldValue: String
    lateinit var listener: OnBirthdayPickListener

    public override fun getImplLayoutId() = R.layout.user_dialog_pick_birthday

    public override fun onCreate() {
        super.onCreate()
        findViewById<DataPickView>(R.id.datePickView).setCheckTime(oldValue)
        findViewById<DataPickView>(R.id.datePickView).onDateChangeListener = object : DataPickView.OnDateChangeListener {
            override fun onDateChanged(date: Date) {
                calAgeAndConstellation(date)
            }
        }
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.sureTv).setOnClickListener {
            val select = birthDay
            // With no formatted date, the current age and zodiac are sent together with the
            // unchanged oldValue.
            if (birthDay.isNullOrEmpty()) {
                listener.onBirthdayPicked(age, zodiac, oldValue)
                dismiss()
                return@setOnClickListener
            }
            if (StringUtils.isNotAfter(select, StringUtils.today())) {
                listener.onBirthdayPicked(age, zodiac, select!!)
                dismiss()
            } else {
                ToastUtils.show(R.string.birthday_time_invalid)
            }
        }

        // Filling the fields from the picker's starting date means that confirming without
        // scrolling still reports that date's age and sign.
        calAgeAndConstellation(findViewById<DataPickView>(R.id.datePickView).getDate())
    }

    private fun calAgeAndConstellation(date: Date) {
        val cd = Calendar.getInstance()
        cd.time = date
        birthDay = DateUtil.formatDate(date.time, true)
        val zodiac = AgeZodiacUtils.getZodiac(
            cd[Calendar.MONTH] + 1,
            cd[Calendar.DAY_OF_MONTH]
        )
        age = AgeZodiacUtils.getAge(date).toString()
        this.zodiac = zodiac
    }

    interface OnBirthdayPickListener {
        fun onBirthdayPicked(age: String, constellation: String?, birthDay: String)
    }

    companion object {
        @JvmStatic
        fun showDialog(context: Context, oldValue: String, listener: OnBirthdayPickListener) {
            PopupFactory.Builder(context).asCustom(PickBirthdayDialog(context).apply {
                this.oldValue = oldValue
                this.listener = listener
            }).show()
        }
    }
}
