package com.live.voice_room.bussness.live.data.bean

/** Whether the user's "mystery man" (hidden sender) mode is on. */
class MysteryManStatusVo(var isOpen: Boolean = false)
