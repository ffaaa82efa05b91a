package app.battle.online.model

/* 온라인 대전 방의 host / guest user info 객체 */
data class BattleOnlineRoomUserInfo(
    var hostInfo : BattleOnlineUserInfo,
    var guestInfo : BattleOnlineUserInfo
)
