/*
 * Handles the clicks in the battle room creation dialog, with activity and dialog passed as Any
 * and cast on each use. Actions 0 to 2 work like a radio group: each stores one rule code (300,
 * 301 or 302) in the activity's roomRule and marks only its own option checked. Action 3 closes
 * the dialog, then adds a room under battle_online_info/room_list with the typed title and the
 * stored rule. It hands the result to BattleStartListener together with the user, chat and game
 * references.
 */
package unnamed

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.battle.online.BattleRoomAdapter
import app.battle.online.BattleStartListener
import app.battle.online.model.BattleOnlineRoomInfo
import app.battle.online.model.BattleOnlineRoomUserInfo
import app.battle.online.model.BattleOnlineUserInfo
import app.puzzle.store.BaseActivity
import com.seldaro.brainblockbattle.R
import com.seldaro.brainblockbattle.battle.BattleOnlineWaitingRoomActivity

// 배틀 방 다이얼로그 클릭 리스너
class RoomDialogClickListener(val action: Int, val activity: Any, val dialog: Any) : View.OnClickListener {
    /**
     * The branch is chosen by the action code fixed at construction.
     */
    override fun onClick(v: View?) {
        when(action) {
            // The rule code is kept on the activity, so the choice stays after the radio images
            // change and is read when the room is created.
            0 -> {      // 배틀 방 생성 다이얼로그 (규칙 정보)
                // 배틀 방 생성 룰 정보 처리 - 100
                (activity as BattleOnlineWaitingRoomActivity).roomRule = 300
                (dialog as Dialog).findViewById<ImageView>(R.id.iv_rule_100).setImageResource(R.drawable.img_radio_checked)
                (dialog as Dialog).findViewById<ImageView>(R.id.iv_rule_200).setImageResource(R.drawable.img_radio_unchecked)
                (dialog as Dialog).findViewById<ImageView>(R.id.iv_rule_unlimited).setImageResource(R.drawable.img_radio_unchecked)
            }
            // Second option: stores 301 and checks only the middle radio image.
            1 -> {
                // 배틀 방 생성 룰 정보 처리 - 200
                (activity as BattleOnlineWaitingRoomActivity).roomRule = 301
                (dialog as Dialog).findViewById<ImageView>(R.id.iv_rule_100).setImageResource(R.drawable.img_radio_unchecked)
                (dialog as Dialog).findViewById<ImageView>(R.id.iv_rule_200).setImageResource(R.drawable.img_radio_checked)
                (dialog as Dialog).findViewById<ImageView>(R.id.iv_rule_unlimited).setImageResource(R.drawable.img_radio_unchecked)
            }
            // Third option: stores 302 and checks only the unlimited radio image.
            2 -> {
                // 배틀 방 생성 룰 정보 처리 - 무제한
                (activity as BattleOnlineWaitingRoomActivity).roomRule = 302
                (dialog as Dialog).findViewById<ImageView>(R.id.iv_rule_100).setImageResource(R.drawable.img_radio_unchecked)
                (dialog as Dialog).findViewById<ImageView>(R.id.iv_rule_200).setImageResource(R.drawable.img_radio_unchecked)
                (dialog as Dialog).findViewById<ImageView>(R.id.iv_rule_unlimited).setImageResource(R.drawable.img_radio_checked)
            }
            // The adapter's open flag is cleared before the dialog closes; the title is read
            // afterwards from the dismissed dialog's views.
            3 -> {
                // 방 생성 - 서버에 생성한 방 등록
                // 다이얼로그 닫기
                val rvRoomList = (activity as BattleOnlineWaitingRoomActivity).findViewById<RecyclerView>(R.id.rv_battle_room_list)
                (rvRoomList.adapter as BattleRoomAdapter).open = false
                (dialog as Dialog).dismiss()

                // 배틀 방 관련 데이터베이스 변수 생성
                val roomTitle = (dialog as Dialog).findViewById<EditText>(R.id.et_create_room).text.toString()
                val roomRule = (activity as BattleOnlineWaitingRoomActivity).roomRule
                // The four references are sibling children of battle_online_info: room list,
                // users, chat and game state.
                val roomListReference = BaseActivity.database.child("battle_online_info").child("room_list")
                val userReference = BaseActivity.database.child("battle_online_info").child("room_user")
                val chattingReference = BaseActivity.database.child("battle_online_info").child("room_chat")
                val gameInfoReference = BaseActivity.database.child("battle_online_info").child("room_game")

                // 데이터베이스 배틀 방 정보 생성
                val newRoom = roomListReference.push()
                // push gives a new child with a generated key, which is cast to String and stored
                // inside the room info itself.
                val key = newRoom.key as String
                val roomInfo = BattleOnlineRoomInfo(key, roomTitle, roomRule, false)
                // BattleStartListener is the completion callback of the write. It gets the room's
                // user pair: the creator from BaseActivity fills the first slot and the second is
                // left as empty strings.
                newRoom.setValue(roomInfo, BattleStartListener(activity as BattleOnlineWaitingRoomActivity, userReference, newRoom, BattleOnlineRoomUserInfo(BattleOnlineUserInfo(BaseActivity.userId, BaseActivity.nickname, "${BaseActivity.profileImageUri}"), BattleOnlineUserInfo("", "", "")), chattingReference, gameInfoReference, roomRule))
            }
            else -> {
                // Any action code other than 0 to 3 throws NullPointerException.
                throw NullPointerException()
            }
        }
    }
}
