/*
 * Joins an online room when its row is clicked. It writes the current user as the room's guest in
 * the Firebase database, and once that write completes it marks the room full and starts the
 * online battle screen. Room data lives under battle_online_info, with the list entry at
 * room_list/<roomId> and the player entries at room_user/<roomId>.
 */
package app.battle.online;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.battle.online.model.BattleOnlineUserInfo;
import app.puzzle.store.BaseActivity;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.seldaro.brainblockbattle.battle.BattlePlayActivity;

public final class BattleRoomClickListener implements View.OnClickListener {
    public final BattleRoomAdapter adapter;
    public final int position;

    public BattleRoomClickListener(BattleRoomAdapter battleRoomAdapter, int i) {
        this.adapter = battleRoomAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        // Clicks are ignored once a battle has been started through this adapter.
        if (this.adapter.open) {
            DatabaseReference database = BaseActivity.database;
            DatabaseReference roomListRef = database.child("battle_online_info").child("room_list");
            DatabaseReference roomUserRef = database.child("battle_online_info").child("room_user");
            final DatabaseReference battleOnlineRoomListData = roomListRef.child(this.adapter.rooms.get(this.position).getRoomId());
            DatabaseReference battleOnlineRoomUserData = roomUserRef.child(this.adapter.rooms.get(this.position).getRoomId());
            final Context context = view.getContext();
            // String.valueOf turns a null image URI into the text "null" rather than failing.
            BattleOnlineUserInfo battleOnlineUserInfo = new BattleOnlineUserInfo(BaseActivity.userId, BaseActivity.nickname,
                    String.valueOf(BaseActivity.profileImageUri));
            int rule = this.adapter.rooms.get(this.position).getRule();
            // Same rule mapping as the row label: 301 gives 200 turns, 302 gives 999999 as the
            // unlimited limit, and anything else gives 100.
            int turnLimit = 100;
            if (rule != 301) {
                if (rule == 302) {
                    turnLimit = 999999;
                }
            } else {
                turnLimit = 200;
            }
            DatabaseReference guestInfoRef = battleOnlineRoomUserData.child("guestInfo");
            final int selectedTurnLimit = turnLimit;
            // Once the guest entry is written, mark the room full and open the battle screen.
            DatabaseReference.CompletionListener completionListener = new DatabaseReference.CompletionListener() {
                @Override
                public final void onComplete(DatabaseError error, DatabaseReference ref) {
                    // A failed guest write joins nothing: the room stays open and no battle starts.
                    if (error != null) {
                        return;
                    }
                    // The full flag is written without waiting for its result, and the battle
                    // starts either way.
                    battleOnlineRoomListData.child("isFull").setValue(Boolean.TRUE);
                    Intent intent = new Intent(context, BattlePlayActivity.class);
                    // The battle screen starts in online mode with 5 colors, turn 0 and level 10.
                    intent.putExtra("COLOR_COUNT_KEY", 5);
                    intent.putExtra("START_TURN_KEY", 0);
                    intent.putExtra("TURN_LIMIT_KEY", selectedTurnLimit);
                    intent.putExtra("COM_LEVEL_KEY", 10);
                    intent.putExtra("IS_ONLINE_KEY", true);
                    // The room joined is the one written to, whatever the list holds by now.
                    intent.putExtra("BATTLE_ROOM_ID_KEY", battleOnlineRoomListData.getKey());
                    // Several clicks can each send a write before the first one completes.
                    // Checking open again here lets only the first completion start a battle,
                    // though every completed write still marks the room full.
                    if (BattleRoomClickListener.this.adapter.open) {
                        context.startActivity(intent);
                        BattleRoomClickListener.this.adapter.open = false;
                    }
                }
            };
            guestInfoRef.setValue(battleOnlineUserInfo, completionListener);
        }
    }
}
