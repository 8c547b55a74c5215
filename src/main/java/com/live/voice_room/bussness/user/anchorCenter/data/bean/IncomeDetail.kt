package com.live.voice_room.bussness.user.anchorCenter.data.bean

/** A page of income records. */
class IncomeDetail {
    var result: List<Info> = emptyList()
    var totalPage: Int = 0
    var properties: Properties = Properties()

    class Properties {
        /** The income of the whole query, in diamonds. */
        var incomeExcDiamondTotal: String = "0"
    }

    /** One income: [incomeType] 1 gift, 2 guard, 3 radio, 4 noble, 5 square, 8 lucky, ... */
    class Info {
        var id: Long = 0
        var incomeType: Int = 0
        var describe: String? = null
        var mysteryFlag: Int = 0
        var relationUserId: Long = 0
        var relationNickname: String? = null
        var relationHeadimgUrl: String? = null
        var incomeExcDiamondNum: String = "0"
        var shareRatio: String = ""
        var createTime: Long = 0
    }
}
