package packet

/**
 * One page of the packet wheel: [type] 1 gift packet, 2 diamond packet, 3 the lucky goddess;
 * [status] 1 or 2 once a packet can be opened.
 */
class PacketBannerItem @JvmOverloads constructor(var type: Int, var status: Int = 1) {
    var imageUrl: String? = null
    var title: String? = null
}
