package com.live.voice_room.bussness.user.userInfo.data.bean

import com.live.voice_room.bussness.chat.data.bean.ChatMessage

/** The chat bubble a user wears: the one class the public-screen messages carry. */
typealias BubbleInfo = ChatMessage.BubbleInfo
