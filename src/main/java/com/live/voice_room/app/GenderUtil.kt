package com.live.voice_room.app

/** The user's sex as the backend sends it: 1 male, 2 female, 0 not set. */
object GenderUtil {
    const val MALE = 1

    @JvmStatic
    fun isMale(sex: Int): Boolean = sex == MALE
}
