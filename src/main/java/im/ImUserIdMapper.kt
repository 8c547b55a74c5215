package im

/**
 * Maps the app's user ids to IM user ids and back. The IM account of a user is its user id;
 * ids of a test environment carry a "test" prefix, which [toUserId] drops.
 */
object ImUserIdMapper {

    private const val TEST_PREFIX = "test"

    /** The IM id of user [userId]. */
    @JvmStatic
    fun toImId(userId: String?): String = userId.orEmpty()

    /** The IM id of the user of a conversation item ([toImId]). */
    @JvmStatic
    fun mapImUserId(userId: String?): String = toImId(userId)

    /** The IM id of user [userId] ([toImId]). */
    fun getImId(userId: String?): String = toImId(userId)

    /** The app's user id of IM id [imId], empty for none. */
    @JvmStatic
    fun toUserId(imId: String?): String = imId.orEmpty().removePrefix(TEST_PREFIX).takeIf { id -> id.all { it.isDigit() } }.orEmpty()

    @JvmStatic
    val instance: ImUserIdMapper
        get() = this
}
