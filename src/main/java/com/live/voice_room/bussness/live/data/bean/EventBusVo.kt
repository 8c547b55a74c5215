package com.live.voice_room.bussness.live.data.bean

/** A screen event on the event bus, told apart by [type] (10002 login without back, 10003 close the login prompt). */
class EventBusVo(val type: Int)
