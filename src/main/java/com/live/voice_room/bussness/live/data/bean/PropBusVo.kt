package com.live.voice_room.bussness.live.data.bean

/**
 * Asks the activity dialog of [type] (1 love wishing, 2 lucky box) to show ([isShowDialog] true)
 * or close, e.g. while the prop shop is open over it.
 */
class PropBusVo(var type: Int, var isShowDialog: Boolean)
