package com.live.voice_room.app

/** The application ([App]). */
typealias MyApp = App
