/*
 * Holds one personalization item read with fastjson and reports its type as the multi-item adapter
 * view type. labelName and isWear are computed getters, and they, along with isSelect, are
 * excluded from serialization, so only the plain data fields are written out.
 */
package com.live.voice_room.bussness.user.personalized.data.bean

import com.alibaba.fastjson.annotation.JSONField
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.fengyou.books.R
import we.ResourceHelper

class PersonalizedBean : MultiItemEntity {
    /**
     * itemType mirrors type, so type, which defaults to 1, also picks the list row layout.
     */
    override val itemType: Int
        get() = type

    var id: Long = 0

    var userId: Long = 0

    var configId: Int = 0

    var type = 1

    var lableType = 0

    //1表示佩戴中
    var wearMark = 0

    var businessType = 0

    var animationFile: String = ""

    var iconFile: String = ""

    var validStartTime: Long = 0

    var validEndTime: Long = 0

    var name: String = ""

    var levelMark = 0


    @get:JSONField(serialize = false)
    val labelName: String
        get() = when (type) {
            1, 4 -> when (lableType) {
                1 -> ResourceHelper.getString(R.string.ordinary)
                2 -> ResourceHelper.getString(R.string.label_xy)
                else -> ""
            }

            2, 3 -> when (lableType) {
                1 -> ResourceHelper.getString(R.string.ordinary)
                2 -> ResourceHelper.getString(R.string.label_xy)
                3 -> ResourceHelper.getString(R.string.label_wm)
                4 -> ResourceHelper.getString(R.string.label_cs)
                5 -> ResourceHelper.getString(R.string.label_sh)
                else -> ""
            }

            else -> ""
        }

    @get:JSONField(serialize = false)
    val isWear: Boolean
        get() = wearMark == 1

    @JSONField(serialize = false)
    var isSelect = false
}
