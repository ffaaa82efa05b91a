/*
 * Carries one log entry: server time, user, nickname, event code and parameter.
 */
package app.model

data class LogInfo(
    val timestamp: Any, // 서버 시간 (ServerValue.TIMESTAMP)
    val uid: String,
    val nickname: String,
    val code: Long,
    val param1: String
)
