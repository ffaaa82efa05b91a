/*
 * Handles two clicks on the battle screen, chosen by mode: 0 sends the typed chat line and 1
 * resets the activity for a new round. The chat path appends to battleChatList, refreshes and
 * scrolls the RecyclerView, and in online games also writes the text to the database under
 * room_chat and the room id. The restart path empties both grids, shows the waiting layout and
 * resets flags, turn counters, scores and the AI turn bound on the activity. It does not build new
 * boards itself; setupBoards does that. Any other mode throws NullPointerException.
 */
package com.seldaro.brainblockbattle.battle

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.seldaro.brainblockbattle.R
import com.seldaro.brainblockbattle.common.BlockGridLayout
import com.seldaro.brainblockbattle.common.ScoreBoardLayout
import app.battle.online.model.BattleChatInfo
import app.puzzle.store.BaseActivity
import com.google.firebase.database.DatabaseReference

class BattleClickListener(private val mode: Int, private val activity: BattlePlayActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val battleChatInfo: BattleChatInfo
                // The text is read as typed and is not trimmed, so a line of only spaces still
                // passes the length check below.
                val chatInput = activity.findCachedViewById(R.id.et_player_chat) as EditText
                val text: String = chatInput.text.toString()
                // Empty input does nothing: no chat entry is added, nothing is written, and the
                // field is left as it is.
                if (text.length > 0) {
                    battleChatInfo = BattleChatInfo(text, true)
                    activity.battleChatList.add(battleChatInfo)
                    val chatList = activity.findCachedViewById(R.id.rv_chat) as RecyclerView
                    // If the adapter is null the list is not refreshed, but it is still scrolled
                    // to the new last entry at size - 1.
                    val adapter = chatList.adapter
                    if (adapter != null) {
                        // Notifies the observers of the adapter that the data set changed
                        adapter.notifyDataSetChanged()
                    }
                    (activity.findCachedViewById(R.id.rv_chat) as RecyclerView).scrollToPosition(activity.battleChatList.size - 1)
                    // The message is always shown locally first; only online games also send it.
                    if (activity.online) {
                        val reference: DatabaseReference = activity.battleOnlineDatabase.child("room_chat").child(activity.battleRoomId)
                        // localRole 1 writes to hostChat and any other role writes to guestChat,
                        // so each side has its own node under the room.
                        val refChat: DatabaseReference =
                            if (activity.localRole == 1) reference.child("hostChat") else reference.child("guestChat")
                        // setValue replaces what the node held, so the node keeps only this side's
                        // latest line.
                        refChat.setValue(text)
                    }
                    (activity.findCachedViewById(R.id.et_player_chat) as EditText).setText("")
                }
                return
            }
            1 -> {
                val playerGrid: BlockGridLayout = this@BattleClickListener.activity.findCachedViewById(R.id.grid_player) as BlockGridLayout
                // Old block views are removed before setupBoards builds new ones.
                playerGrid.removeAllViews()
                val comGrid: BlockGridLayout = this@BattleClickListener.activity.findCachedViewById(R.id.grid_com) as BlockGridLayout
                comGrid.removeAllViews()
                val layoutWaiting = this@BattleClickListener.activity.findCachedViewById(R.id.layout_waiting) as LinearLayout
                // The waiting layout covers the board while the game layout is hidden; the
                // dimmers, result images and restart button are cleared as well.
                layoutWaiting.visibility = View.VISIBLE
                val layoutGame = this@BattleClickListener.activity.findCachedViewById(R.id.layout_game) as ConstraintLayout
                layoutGame.visibility = View.INVISIBLE
                val img_com_dimmer = this@BattleClickListener.activity.findCachedViewById(R.id.iv_com_dimmer) as ImageView
                img_com_dimmer.visibility = View.INVISIBLE
                val img_player_dimmer = this@BattleClickListener.activity.findCachedViewById(R.id.iv_player_dimmer) as ImageView
                img_player_dimmer.visibility = View.INVISIBLE
                val img_com_result = this@BattleClickListener.activity.findCachedViewById(R.id.iv_com_battle_result) as ImageView
                img_com_result.setImageDrawable(null)
                val img_player_result = this@BattleClickListener.activity.findCachedViewById(R.id.iv_player_battle_result) as ImageView
                img_player_result.setImageDrawable(null)
                val btn_battle_restart = this@BattleClickListener.activity.findCachedViewById(R.id.btn_battle_restart) as TextView
                btn_battle_restart.visibility = View.INVISIBLE
                // These flags are cleared so the new round starts unlocked, neither over nor
                // stopped, and with aiStarted false again.
                this@BattleClickListener.activity.inputLocked = false
                this@BattleClickListener.activity.roundOver = false
                this@BattleClickListener.activity.stopped = false
                this@BattleClickListener.activity.aiStarted = false
                // Offline the opponent counts as ready at once; online it starts as false.
                this@BattleClickListener.activity.opponentReady = !this@BattleClickListener.activity.online
                // 103 is not 102, the only value winPredictorLoop keeps running under, so a
                // predictor left over from the last round stops at its next check.
                this@BattleClickListener.activity.resultCode = 103
                // The first turn of the new round goes to the local player's role.
                this@BattleClickListener.activity.turnOwner = this@BattleClickListener.activity.localRole
                this@BattleClickListener.activity.turnNumber = 1
                // Falls back to 100 when the intent has no TURN_LIMIT_KEY extra; for example, an
                // extra of 30 gives turnLimit 30 and, on the next line, maxTurns 30.
                this@BattleClickListener.activity.turnLimit = this@BattleClickListener.activity.intent.getIntExtra("TURN_LIMIT_KEY", 100)
                // The turn bound of the AI must follow turnLimit, since the predictor stops simulating
                // past maxTurns.
                this@BattleClickListener.activity.blockAi.maxTurns = this@BattleClickListener.activity.turnLimit
                (this@BattleClickListener.activity.findCachedViewById(R.id.grid_player) as BlockGridLayout)
                    .initialGridColorList = null
                (this@BattleClickListener.activity.findCachedViewById(R.id.grid_com) as BlockGridLayout)
                    .initialGridColorList = null
                (this@BattleClickListener.activity.findCachedViewById(R.id.grid_player) as BlockGridLayout).score = 0
                (this@BattleClickListener.activity.findCachedViewById(R.id.grid_com) as BlockGridLayout).score = 0
                // The big shot, defence and previous power counters of both sides start again from
                // zero.
                this@BattleClickListener.activity.userBigShot = 0
                this@BattleClickListener.activity.comBigShot = 0
                this@BattleClickListener.activity.userDefenceScore = 0
                this@BattleClickListener.activity.comDefenceScore = 0
                this@BattleClickListener.activity.prevPlayerPower = 0
                this@BattleClickListener.activity.prevComPower = 0
                // The prediction starts at an even 50 with a new, empty log.
                this@BattleClickListener.activity.winProbability = 50
                this@BattleClickListener.activity.winProbabilityLog = ArrayList()
                // The label stays blank because WinProbabilityUpdate fills it only from turn 2.
                val tv_win_probability = this@BattleClickListener.activity.findCachedViewById(R.id.tv_win_probability) as TextView
                tv_win_probability.text = ""
                val score_player = this@BattleClickListener.activity.findCachedViewById(R.id.score_player) as ScoreBoardLayout
                score_player.reset()
                val score_com = this@BattleClickListener.activity.findCachedViewById(R.id.score_com) as ScoreBoardLayout
                score_com.reset()
                val tv_turn = this@BattleClickListener.activity.findCachedViewById(R.id.tv_turn) as TextView
                // Shows 1, the turnNumber set above.
                tv_turn.text = "${this@BattleClickListener.activity.turnNumber}"
                val tv_player_nickname = this@BattleClickListener.activity.findCachedViewById(R.id.tv_player_nickname) as TextView
                tv_player_nickname.text = BaseActivity.nickname
                // Online, the name and picture of the opponent come from the room instead.
                if (!this@BattleClickListener.activity.online) {
                    val tv_com_nickname = this@BattleClickListener.activity.findCachedViewById(R.id.tv_com_nickname) as TextView
                    tv_com_nickname.text = this@BattleClickListener.activity.opponentName
                    val img_opponent_profileImage = this@BattleClickListener.activity.findCachedViewById(R.id.iv_opponent_profile_image_play) as ImageView
                    // Offline, the opponent is shown with opponentName and the fixed red image.
                    img_opponent_profileImage.setImageResource(R.drawable.img_android_red)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
