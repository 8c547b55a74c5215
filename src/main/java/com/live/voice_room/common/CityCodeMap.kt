package com.live.voice_room.common

/**
 * Region codes for the location picker: a province code ends in 0000, and a city shares the
 * province's first two digits.
 */
object CityCodeMap {

    /** Province code to name. */
    @JvmStatic
    val provinceMap: LinkedHashMap<Int, String> = linkedMapOf(
        110000 to "Beijing",
        310000 to "Shanghai",
        440000 to "Guangdong",
        330000 to "Zhejiang",
    )

    /** City name to code. */
    @JvmStatic
    val cityMap: LinkedHashMap<String, Int> = linkedMapOf(
        "Dongcheng" to 110101,
        "Haidian" to 110108,
        "Huangpu" to 310101,
        "Pudong" to 310115,
        "Guangzhou" to 440100,
        "Shenzhen" to 440300,
        "Hangzhou" to 330100,
        "Ningbo" to 330200,
    )
}
