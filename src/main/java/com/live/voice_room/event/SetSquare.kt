package com.live.voice_room.event

/** Posted after a square post is published: the square tab resets its filter and shows the latest feed. */
class SetSquare
