package com.live.voice_room.bussness.user.personalized.data.bean

/** One page of the dress items of a kind that the user does not own. */
class PersonalizedPage {
    var result: MutableList<PersonalizedBean>? = null
    var totalPage: Int = 0
}
