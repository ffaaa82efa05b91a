package app.battle.ranking

/* 대전 랭킹 정보 객체 */
// uid(String), 닉네임(String), 최고 기록 스테이지(String), 점수(Long)
data class BattleAiRankingInfo(
    val uid: String,
    val nickname: String,
    val battleBestStage: String,
    val totalScore: Long
)
