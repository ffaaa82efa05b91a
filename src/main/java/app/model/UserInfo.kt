/*
 * Holds a user's profile image, nickname, stage progress, app version, type and online flag.
 */
package app.model

data class UserInfo(
    val profileImageUri: String,
    val nickname: String,
    val puzzleStage: Long,
    val battleStage: Long,
    val appVersionCode: Long,
    val userType: Int,
    val isOnline: Boolean
)
