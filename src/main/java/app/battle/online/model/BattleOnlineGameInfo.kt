/*
 * Shared game state, with surrender, disconnect and ready flags plus each side's turn result.
 */
package app.battle.online.model

/**
 * The no-argument default is what a newly opened room's game node is reset to.
 */
data class BattleOnlineGameInfo(
    var opponentReady: Boolean = false,
    val hostSurrender: Boolean = false,
    val guestSurrender: Boolean = false,
    val hostDisconnected: Boolean = false,
    val guestDisconnected: Boolean = false,
    val initialPosition: String = "",
    val hostTurnFinishInfo: BattleOnlineGameTurnFinishInfo = BattleOnlineGameTurnFinishInfo(),
    val guestTurnFinishInfo: BattleOnlineGameTurnFinishInfo = BattleOnlineGameTurnFinishInfo()
)
