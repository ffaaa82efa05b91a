/*
 * Shows the number of online users in the waiting room and recomputes it each time the watched
 * database node changes; a cancellation leaves the last count shown.
 */
package app.battle.online;

import android.widget.TextView;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.battle.BattleOnlineWaitingRoomActivity;

import app.util.Helpers;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class OnlineUserCountListener implements ValueEventListener {
   public final BattleOnlineWaitingRoomActivity activity;

   @Override
   public void onCancelled(DatabaseError error) {
      // Errors are ignored.
   }

   @Override
   public void onDataChange(DataSnapshot snapshot) {
      TextView tv_online_user_count = (TextView)this.activity.findViewById(R.id.tv_online_user_count);
      // The count is the number of direct children of the snapshot, one per entry under the
      // watched node, placed between the prefix text and a unit character.
      tv_online_user_count.setText(Helpers.setTextAndStartBuilder(tv_online_user_count, "tv_online_user_count", "접속자 수 : ").append(snapshot.getChildrenCount()).append('명').toString());
   }

   public OnlineUserCountListener(BattleOnlineWaitingRoomActivity activity) {
      super();
      this.activity = activity;
   }
}
