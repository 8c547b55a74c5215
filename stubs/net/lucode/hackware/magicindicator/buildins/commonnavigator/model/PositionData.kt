// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData
// (MagicIndicator library, not served): the bounds of one title inside the navigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model

class PositionData {
    var left = 0
    var top = 0
    var right = 0
    var bottom = 0

    fun width() = right - left

    fun horizontalCenter() = left + width() / 2
}
