package com.live.voice_room.app

import com.fengyou.books.R

/** The user's sex as the backend stores it: 1 man, 2 woman. */
object GenderUtil {

    /** Sex value to the string of its label, in wheel order. */
    @JvmStatic
    val genderLabels: LinkedHashMap<Int, Int> = linkedMapOf(1 to R.string.gender_man, 2 to R.string.gender_woman)

    @JvmStatic
    fun isMale(sex: Int): Boolean = sex == 1

    @JvmStatic
    fun toGender(sex: Int): Boolean = isMale(sex)
}
