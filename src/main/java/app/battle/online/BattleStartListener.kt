package app.battle.online

import android.content.Intent
import app.battle.online.model.BattleOnlineGameInfo
import app.battle.online.model.BattleOnlineRoomChatInfo
import app.battle.online.model.BattleOnlineRoomUserInfo
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.seldaro.brainblockbattle.battle.BattleOnlineWaitingRoomActivity
import com.seldaro.brainblockbattle.battle.BattlePlayActivity

/**
 * Completion callback for a room write; once it succeeds it resets the room's chat and game nodes and
 * opens the play screen for that room.
 */
class BattleStartListener(
    private val activity: BattleOnlineWaitingRoomActivity,
    private val roomUserRef: DatabaseReference,
    private val roomIdSource: DatabaseReference,
    private val roomUserInfo: BattleOnlineRoomUserInfo,
    private val chatRef: DatabaseReference,
    private val gameRef: DatabaseReference,
    private val battleMode: Int
) : DatabaseReference.CompletionListener {
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        // A room whose write failed is not set up or opened.
        if (error != null) return
        // Writes the room's host and empty guest slots first, keyed by the same room id.
        roomUserRef.child(roomIdSource.key!!).setValue(roomUserInfo)
        // Chat and game nodes are keyed by the same room id, so each starts the match empty.
        chatRef.child(roomIdSource.key!!).setValue(BattleOnlineRoomChatInfo())
        gameRef.child(roomIdSource.key!!).setValue(BattleOnlineGameInfo())

        // Battle mode 301 and 302 raise the turn limit; any other mode plays 100 turns
        val turnLimit = when (battleMode) {
            301 -> 200
            302 -> 999999
            else -> 100
        }

        with(Intent(activity, BattlePlayActivity::class.java)) {
            putExtra("COLOR_COUNT_KEY", 5)
            putExtra("START_TURN_KEY", 1)
            putExtra("TURN_LIMIT_KEY", turnLimit)
            putExtra("COM_LEVEL_KEY", 10)
            putExtra("IS_ONLINE_KEY", true)
            // The play screen reads this id to find the room's game and chat nodes.
            putExtra("BATTLE_ROOM_ID_KEY", roomIdSource.key!!)
            activity.startActivity(this)
        }
    }
}
