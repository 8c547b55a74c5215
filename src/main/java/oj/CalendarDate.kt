package oj

/** A picked date, its parts kept as text (month and day without leading zeros). */
class CalendarDate(var year: String, var month: String, var day: String)
