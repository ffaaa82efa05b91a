/*
 * Describes a stored stage: comma-joined grid colors, star 1 to 3 score thresholds, and
 * visibility.
 */
package app.puzzle.save.model

import java.io.Serializable

data class StageInfo(
    val initialPosition: String,
    val scoreBoundary1: Long,
    val scoreBoundary2: Long,
    val scoreBoundary3: Long,
    val visible: Boolean
) : Serializable
