/*
 * One chat line, flagged by whether the player sent it.
 */
package app.battle.online.model

data class BattleChatInfo(
    var chat: String,
    var isPlayer: Boolean
)
