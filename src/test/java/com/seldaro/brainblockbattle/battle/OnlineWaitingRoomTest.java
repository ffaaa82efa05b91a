/*
 * Drives BattleOnlineWaitingRoomActivity under Robolectric while other players' apps are acted out
 * by writes under battle_online_info. The test follows the online user count across pause and
 * resume. It then creates a room through the create dialog and checks the host's
 * BattlePlayActivity intent and room nodes. Finally it joins a room written by another user and
 * checks the guest intent, the room's full flag and the list rows, which are found by name after
 * forcing a layout of the RecyclerView.
 */
package com.seldaro.brainblockbattle.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.idle;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.read;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.seldaro.brainblockbattle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.battle.online.model.BattleOnlineRoomInfo;
import app.battle.online.model.BattleOnlineRoomUserInfo;
import app.battle.online.model.BattleOnlineUserInfo;
import app.puzzle.store.BaseActivity;

/** The online waiting room, the other player played through the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineWaitingRoomTest {
    private DatabaseReference online;

    @Before
    public void setUp() {
        // Resets the database between tests. The static user fields below are the identity the
        // activity writes, with uid me.
        FirebaseDatabase.resetForTests();
        BaseActivity.userId = "me";
        BaseActivity.nickname = "나";
        BaseActivity.userType = 3;
        // Every read and write in the test goes under battle_online_info.
        online = BaseActivity.database.child("battle_online_info");
    }

    private static View row(BattleOnlineWaitingRoomActivity a, String name) {
        RecyclerView rv = a.findViewById(R.id.rv_battle_room_list);
        // Rows exist only after a layout, so the list is measured and laid out at 1080 x 1500
        // first. Only rows inside that area are searched, and null means no bound row shows the
        // name.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1500);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.tv_battle_room_name)).getText().toString())) return v;
        }
        return null;
    }

    @Test
    public void createOwnRoomJoinOthersAndCountUsers() {
        ActivityController<BattleOnlineWaitingRoomActivity> c = Robolectric.buildActivity(BattleOnlineWaitingRoomActivity.class).setup();
        BattleOnlineWaitingRoomActivity a = c.get();
        idle();
        TextView count = a.findViewById(R.id.tv_online_user_count);
        // Only this user is counted at first, and each entry under online_user_list adds one.
        assertEquals("접속자 수 : 1명", count.getText().toString());
        online.child("online_user_list").child("other").setValue(100);   // the other app enters
        idle();
        assertEquals("접속자 수 : 2명", count.getText().toString());
        c.pause(); // away from the screen the count is not followed, and is again on return
        online.child("online_user_list").child("third").setValue(100);
        idle();
        assertEquals("접속자 수 : 2명", count.getText().toString());
        c.resume();
        idle();
        assertEquals("접속자 수 : 3명", count.getText().toString());

        // create a room: name, the 200-turn rule, OK
        a.findViewById(R.id.btn_create_room).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_create_room)).setText("내 방");
        d.findViewById(R.id.iv_rule_200).performClick();
        // OK starts BattlePlayActivity as host (role 1), with the chosen 200-turn limit, under a
        // newly made room key.
        d.findViewById(R.id.btn_ok).performClick();
        idle();
        Intent host = shadowOf(a).getNextStartedActivity();
        assertEquals(BattlePlayActivity.class.getName(), host.getComponent().getClassName());
        assertEquals(1, host.getIntExtra("START_TURN_KEY", -1));
        assertEquals(200, host.getIntExtra("TURN_LIMIT_KEY", -1));
        String key = host.getStringExtra("BATTLE_ROOM_ID_KEY");
        // The room's user node names this user as host, and its chat node starts with an empty
        // host line.
        assertEquals("me", read(online.child("room_user").child(key).child("hostInfo").child("uid")));
        assertEquals("", read(online.child("room_chat").child(key).child("hostChat")));
        // The new room also shows in this activity's list with its rule text and open status.
        View mine = row(a, "내 방");
        assertNotNull(mine);
        assertEquals("200턴", text(mine, R.id.tv_battle_room_rule));
        assertEquals("입장 가능", text(mine, R.id.tv_battle_room_status));

        // the dialog flag was cleared on dismiss: a second dialog opens
        a.findViewById(R.id.btn_create_room).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        // A fresh dialog opens and shows, rather than the dismissed one.
        assertEquals(true, second != d && second.isShowing());
        second.findViewById(R.id.btn_cancel).performClick();

        // back from the own room: another player's room, written as its app writes it, is joined
        c.pause().resume();
        // A room with rule value 302, isFull false and a blank guest slot.
        online.child("room_list").child("r2").setValue(new BattleOnlineRoomInfo("r2", "다른 방", 302, false));
        online.child("room_user").child("r2").setValue(new BattleOnlineRoomUserInfo(
                new BattleOnlineUserInfo("other", "상대", "null"), new BattleOnlineUserInfo("", "", "")));
        idle();
        View theirs = row(a, "다른 방");
        assertEquals("무제한", text(theirs, R.id.tv_battle_room_rule));
        online.child("room_list").child("r1").setValue(new BattleOnlineRoomInfo("r1", "새 방", 300, false)); // lands before the join
        // Clicking the row joins as guest: role 0, turn limit 999999 for this rule, room id r2.
        theirs.performClick();
        idle();
        Intent guest = shadowOf(a).getNextStartedActivity();
        assertEquals(0, guest.getIntExtra("START_TURN_KEY", -1));
        assertEquals(999999, guest.getIntExtra("TURN_LIMIT_KEY", -1));
        assertEquals("r2", guest.getStringExtra("BATTLE_ROOM_ID_KEY"));
        // Joining writes this uid into the guest slot and marks the room full, and the row's
        // status text follows.
        assertEquals("me", read(online.child("room_user").child("r2").child("guestInfo").child("uid")));
        assertEquals(true, read(online.child("room_list").child("r2").child("isFull")));
        assertEquals("입장 불가", text(row(a, "다른 방"), R.id.tv_battle_room_status));
    }
}
