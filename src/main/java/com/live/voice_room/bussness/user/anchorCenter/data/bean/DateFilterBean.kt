package com.live.voice_room.bussness.user.anchorCenter.data.bean

import oj.CalendarDate

/**
 * The record filter picked on RecordFilterActivity: [filterType] -1 none, 0 one day, 1 a date
 * range, 2 one month; [incomeType] the income type code as a string.
 */
class DateFilterBean {
    var filterType: Int = -1
    var startDate: CalendarDate? = null
    var endDate: CalendarDate? = null
    var incomeType: String = "0"
}
