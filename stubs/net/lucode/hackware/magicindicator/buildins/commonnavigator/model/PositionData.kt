// Stand-in for MagicIndicator (not served): where a title view sits in the navigator, and its text.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model

class PositionData(
    @JvmField val left: Int, @JvmField val top: Int, @JvmField val right: Int, @JvmField val bottom: Int,
    @JvmField val contentLeft: Int, @JvmField val contentRight: Int
)
