/*
 * Latest host and guest chat text, both empty when a room starts.
 */
package app.battle.online.model

data class BattleOnlineRoomChatInfo(
    val hostChat: String = "",
    val guestChat: String = ""
)
