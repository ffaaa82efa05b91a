/*
 * Listens for value changes on a node of rooms and turns each child into a room record. It
 * rebuilds the full list on every change and hands it to the adapter of the waiting room's room
 * list, then redraws that list.
 */
package app.battle.online

import androidx.recyclerview.widget.RecyclerView
import app.battle.online.model.BattleOnlineRoomInfo
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.seldaro.brainblockbattle.R
import com.seldaro.brainblockbattle.battle.BattleOnlineWaitingRoomActivity

class BattleRoomListListener(
    val activity: BattleOnlineWaitingRoomActivity
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // The list is rebuilt from scratch each time, so rooms deleted from the database also drop
        // off the screen.
        val rooms = arrayListOf<BattleOnlineRoomInfo>()
        // Every child yields one record even when fields are missing. Gaps become empty strings,
        // rule 300 and not full, so a child with only roomName still appears.
        snapshot.children.forEach {
            rooms.add(
                BattleOnlineRoomInfo(
                    it.child("roomId").getValue(String::class.java) ?: "",
                    it.child("roomName").getValue(String::class.java) ?: "",
                    it.child("rule").getValue(Long::class.java)?.toInt() ?: 300,
                    it.child("isFull").getValue(Boolean::class.java) ?: false
                )
            )
        }

        (activity.findViewById<RecyclerView>(R.id.rv_battle_room_list).adapter as BattleRoomAdapter).rooms = rooms
        (activity.findViewById<RecyclerView>(R.id.rv_battle_room_list).adapter as BattleRoomAdapter).notifyDataSetChanged()

    }

    override fun onCancelled(error: DatabaseError) {
    }
}
