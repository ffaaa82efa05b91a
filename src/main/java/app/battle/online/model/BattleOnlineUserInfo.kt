package app.battle.online.model

/* 온라인 대전 유저 정보 객체*/
data class BattleOnlineUserInfo(
    var uid: String = "",
    var nickname: String = "",
    var profileImageUrl: String = ""
)
