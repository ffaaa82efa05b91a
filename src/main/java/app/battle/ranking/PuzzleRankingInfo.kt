package app.battle.ranking

/* 퍼즐 랭킹 정보 객체 */
// uid(String), 닉네임(String), 최고 기록 스테이지(Long), 점수(Long)
data class PuzzleRankingInfo(
    val uid: String,
    val nickname: String,
    val puzzleBestStage: Long,
    val totalScore: Long
)
