/*
 * Holds one player's clear result for a stage, with the solution empty by default.
 */
package app.puzzle.save.model

import java.io.Serializable

data class StageClearInfo(
    var uid: String,
    var nickname: String,
    var touchCount: Long,
    var score: Long,
    var star: Long,
    var solution: String = ""
) : Serializable
