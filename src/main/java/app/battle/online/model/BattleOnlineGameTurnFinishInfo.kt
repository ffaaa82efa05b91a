/*
 * One side's end-of-turn report, held as the host and guest entries.
 */
package app.battle.online.model

data class BattleOnlineGameTurnFinishInfo(
    val delete: Int = 0,
    val fill: String = "",
    val black: String = ""
)
