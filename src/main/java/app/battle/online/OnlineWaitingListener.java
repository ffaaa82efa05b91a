package app.battle.online;

import com.seldaro.brainblockbattle.battle.BattleOnlineWaitingRoomActivity;

import app.puzzle.store.BaseActivity;

import d.f.d.r.u.t0;

public final class OnlineWaitingListener implements d.f.d.r.e.b {
   public final BattleOnlineWaitingRoomActivity activity;

   /**
    * When the completion callback runs, starts listening to the online user count, then writes
    * null to this user's entry under the list.
    */
   @Override
   public final void a(d.f.d.r.c error, d.f.d.r.e reference) {
      BattleOnlineWaitingRoomActivity activity = this.activity;
      d.f.d.r.e onlineUserList = BaseActivity.database.g("battle_online_info").g("online_user_list");
      // Keep the online user count shown in the waiting room up to date
      OnlineUserCountListener countListener = new OnlineUserCountListener(activity);
      // Registers the count listener for value changes on the online user list.
      onlineUserList.a(new t0(onlineUserList.a_4, countListener, onlineUserList.d()));

      d.f.d.r.n userEntry = onlineUserList.g(BaseActivity.userId);
      d.f.d.r.u.a1.n.d(userEntry.b_3);
      d.f.d.r.l userEntryUpdate = new d.f.d.r.l(userEntry.a_4, userEntry.b_3);
      userEntryUpdate.a(null);
   }

   public OnlineWaitingListener(BattleOnlineWaitingRoomActivity activity) {
      super();
      this.activity = activity;
   }
}
