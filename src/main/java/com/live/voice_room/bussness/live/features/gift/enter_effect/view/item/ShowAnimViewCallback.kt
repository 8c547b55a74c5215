package com.live.voice_room.bussness.live.features.gift.enter_effect.view.item

/**
 * The end of an entrance's mount flash. The entrance leaves on its own timer (NobleEnter,
 * [ShowAnimViewListener]), so the flash's end has nothing more to do.
 */
object ShowAnimViewCallback : () -> Unit {
    override fun invoke() {}
}
