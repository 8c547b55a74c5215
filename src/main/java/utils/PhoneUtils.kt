package utils

/** True for a phone number of 6 to 15 digits (with or without area code). */
fun String?.isValidPhone(): Boolean = this != null && Regex("\\d{6,15}").matches(this)
