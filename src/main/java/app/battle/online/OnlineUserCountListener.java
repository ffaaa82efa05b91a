package app.battle.online;

import android.widget.TextView;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.battle.BattleOnlineWaitingRoomActivity;

import app.util.Helpers;

public final class OnlineUserCountListener implements d.f.d.r.q {
   public final BattleOnlineWaitingRoomActivity activity;

   /**
    * Database read errors leave the count text as it is.
    */
   @Override
   public void a(d.f.d.r.c error) {
      // Errors are ignored.
   }

   @Override
   public void b(d.f.d.r.b snapshot) {
      // Shows the number of children under the online user list as the count.
      TextView tv_online_user_count = (TextView)this.activity.findView(R.id.tv_online_user_count);
      tv_online_user_count.setText(Helpers.setTextAndStartBuilder(tv_online_user_count, "tv_online_user_count", "접속자 수 : ").append(snapshot.c()).append('명').toString());
   }

   public OnlineUserCountListener(BattleOnlineWaitingRoomActivity activity) {
      super();
      this.activity = activity;
   }
}
