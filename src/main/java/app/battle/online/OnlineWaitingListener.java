/*
 * Runs when a database write completes, then watches the online user list to keep the waiting
 * room's count current and arranges for this user's entry to be removed when the connection drops.
 */
package app.battle.online;

import com.seldaro.brainblockbattle.battle.BattleOnlineWaitingRoomActivity;

import app.puzzle.store.BaseActivity;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

public final class OnlineWaitingListener implements DatabaseReference.CompletionListener {
   public final BattleOnlineWaitingRoomActivity activity;

   @Override
   public final void onComplete(DatabaseError error, DatabaseReference reference) {
      BattleOnlineWaitingRoomActivity activity = this.activity;
      DatabaseReference onlineUserList = BaseActivity.database.child("battle_online_info").child("online_user_list");
      // Keep the online user count shown in the waiting room up to date
      OnlineUserCountListener countListener = activity.onlineUserCountListener;
      onlineUserList.addValueEventListener(countListener);

      DatabaseReference userEntry = onlineUserList.child(BaseActivity.userId);
      // A null value set through onDisconnect makes the Firebase server delete the entry when this
      // client disconnects, so a crash or lost network does not leave the user listed.
      userEntry.onDisconnect().setValue(null);
   }

   public OnlineWaitingListener(BattleOnlineWaitingRoomActivity activity) {
      super();
      this.activity = activity;
   }
}
