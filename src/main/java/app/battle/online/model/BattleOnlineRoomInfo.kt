/*
 * One room-list entry, with defaults matching the fallbacks used when rooms are read.
 */
package app.battle.online.model

data class BattleOnlineRoomInfo(
    var roomId: String = "",
    var roomName: String = "",
    var rule: Int = 300,
    @JvmField var isFull: Boolean = false
)
