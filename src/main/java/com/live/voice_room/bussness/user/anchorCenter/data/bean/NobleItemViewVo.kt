package com.live.voice_room.bussness.user.anchorCenter.data.bean

/** One privilege row of a noble level: whether the level has it, its name, icon and text. */
class NobleItemViewVo(var enabled: Boolean, var name: String, var icon: Int, var desc: String)
