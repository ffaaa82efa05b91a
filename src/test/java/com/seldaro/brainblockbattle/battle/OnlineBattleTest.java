/*
 * Plays an online battle from both seats of BattlePlayActivity, with the other app acted out
 * through writes to and reads from paths under battle_online_info. enter writes a room's list,
 * user, chat and game nodes, then starts the activity with the role, colour count, turn limit and
 * room id as extras. Each test runs in the same order. The opponent shows up and both sides get
 * ready. The host's start board is shared. One move goes each way as a turn record holding the
 * tapped cell and the refill colours. Chat runs both ways, and finally the opponent's connection
 * flag turns false, which ends the game as a win for this side.
 */
package com.seldaro.brainblockbattle.battle;

import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.idleFor;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.put;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.read;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.startBattle;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.stop;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.tap;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.tapCell;
import static com.seldaro.brainblockbattle.battle.BattleAiJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.seldaro.brainblockbattle.R;
import com.seldaro.brainblockbattle.common.BlockGridLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

import app.battle.online.BlockAi;
import app.battle.online.model.BattleChatInfo;
import app.battle.online.model.BattleOnlineGameInfo;
import app.battle.online.model.BattleOnlineGameTurnFinishInfo;
import app.battle.online.model.BattleOnlineRoomChatInfo;
import app.battle.online.model.BattleOnlineRoomInfo;
import app.battle.online.model.BattleOnlineRoomUserInfo;
import app.battle.online.model.BattleOnlineUserInfo;

/** An online battle as host and as guest; the other app is played through the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineBattleTest {
    /**
     * ROOM is a prefix, so ROOM + "list/r1" is battle_online_info/room_list/r1 and GAME is
     * battle_online_info/room_game/r1/.
     */
    static final String ME = BattleAiJobsTest.UID, ROOM = "battle_online_info/room_", GAME = ROOM + "game/r1/";
    static final BattleOnlineUserInfo OPP = new BattleOnlineUserInfo("opp", "상대", "null");

    @Before
    public void setUp() {
        new BattleAiJobsTest().setUp();
        // both apps' main menus mark their users online
        put("users/" + ME + "/connection_status", true);
        put("users/opp/connection_status", true);
    }

    /** The room as the host's waiting room writes it, with the guest slot as given. */
    static BattlePlayActivity enter(int role, BattleOnlineUserInfo host, BattleOnlineUserInfo guest) {
        // The room is listed as full only when the guest slot carries a non-empty uid.
        put(ROOM + "list/r1", new BattleOnlineRoomInfo("r1", "방", 300, !guest.getUid().isEmpty()));
        put(ROOM + "user/r1", new BattleOnlineRoomUserInfo(host, guest));
        put(ROOM + "chat/r1", new BattleOnlineRoomChatInfo());
        put(ROOM + "game/r1", new BattleOnlineGameInfo());
        // Role 1 starts the activity as host and 0 as guest, matching what the waiting room
        // passes.
        return startBattle(new Intent(RuntimeEnvironment.getApplication(), BattlePlayActivity.class)
                .putExtra("COLOR_COUNT_KEY", 5).putExtra("START_TURN_KEY", role).putExtra("TURN_LIMIT_KEY", 100)
                .putExtra("COM_LEVEL_KEY", 10).putExtra("IS_ONLINE_KEY", true).putExtra("BATTLE_ROOM_ID_KEY", "r1"));
    }

    /**
     * The fixed text typed here must appear under this side's key mine. A write under theirs must
     * then appear as the newest chat entry, flagged false.
     */
    static void chatBothWays(BattlePlayActivity a, String mine, String theirs) {
        ((EditText) a.findViewById(R.id.et_player_chat)).setText("안녕");
        tap(a, R.id.iv_send_chat);
        assertEquals("안녕", read(ROOM + "chat/r1/" + mine));
        put(ROOM + "chat/r1/" + theirs, "반가워");
        assertEquals(new BattleChatInfo("반가워", false), a.getBattleChatList().get(a.getBattleChatList().size() - 1));
    }

    @Test
    public void hostStartsPlaysChatsAndWinsWhenTheGuestDisconnects() {
        // Hosts room r1 with an empty guest slot.
        BattlePlayActivity a = enter(1, new BattleOnlineUserInfo(ME, "플레이어", "null"), new BattleOnlineUserInfo());
        // A user other than this game's opponent is marked online, so its later disconnect can be
        // told apart.
        put("users/gone/connection_status", true);
        put(ROOM + "user/r1/guestInfo", new BattleOnlineUserInfo("gone", "떠난 손님", "null"));   // a guest joins and leaves
        put(ROOM + "user/r1/guestInfo", new BattleOnlineUserInfo());
        put(ROOM + "user/r1/guestInfo", OPP);   // the guest joins
        assertEquals("상대", text(a.getWindow().getDecorView(), R.id.tv_opponent_profile_nickname));
        tap(a, R.id.btn_player_start);
        assertEquals(103, a.getResultCode());   // not before the guest is ready
        put(GAME + "opponentReady", true);
        // The guest's ready flag shows the ready icon, and the second tap starts the game.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_opponent_ready).getVisibility());
        tap(a, R.id.btn_player_start);
        idleFor(600);
        BlockGridLayout player = a.findViewById(R.id.grid_player), com = a.findViewById(R.id.grid_com);
        // The host publishes its start board as a slash-joined string, which must parse back to
        // its own grid.
        assertEquals(BattlePlayActivity.Companion.splitIds((String) read(GAME + "initialPosition"), "/"), player.getGridColorList());

        // Taps the first cell of the first largest group, so the move clears at least a group.
        int cell = new BlockAi(10, 10).findLargestGroups(player.getGridColorList()).get(0).get(0);
        tapCell(player, cell);
        idleFor(1000);
        // Numbers come back from the database as Long, so the cell is compared as a long.
        assertEquals((long) cell, ((Map<?, ?>) read(GAME + "hostTurnInfo")).get("delete"));
        // Owner 0 means the guest is to move.
        assertEquals(0, a.getTurnOwner());

        // the guest's move on its own board, which is this side's grid_com
        ArrayList<Integer> group = new BlockAi(10, 10).findLargestGroups(com.getGridColorList()).get(0);
        // The cells the guest's move empties are the group plus the black blocks it takes along,
        // and each needs one refill colour.
        int fills = group.size() + com.findChainedBlocks(com.getGridColorList(), group).size();
        ArrayList<Integer> before = new ArrayList<>(com.getGridColorList());
        // substring(0, 2 * fills - 1) keeps exactly fills colours with their slashes; 3 cells give
        // "1/2/3". The ten listed colours cap this at 10 cells.
        put(GAME + "guestTurnInfo", new BattleOnlineGameTurnFinishInfo(group.get(0), "1/2/3/4/0/1/2/3/4/0".substring(0, 2 * fills - 1), ""));
        idleFor(1000);
        assertNotEquals(before, com.getGridColorList());
        // Every refill colour was used, and no cell was left empty.
        assertTrue(com.getFillStack().isEmpty() && !com.getGridColorList().contains(-1));
        // After the host's move and the guest's move, the label reads turn 3 and the turn is back
        // with the host.
        assertEquals("3", text(a.getWindow().getDecorView(), R.id.tv_turn));
        assertEquals(1, a.getTurnOwner());

        chatBothWays(a, "hostChat", "guestChat");
        put("users/gone/connection_status", false);   // the guest who left goes offline: nothing changes
        assertEquals(102, a.getResultCode());
        // Nothing was recorded as a surrender.
        assertEquals(false, read(GAME + "guestSurrender"));
        put("users/opp/connection_status", false);   // this game's guest goes offline: a surrender
        // Only the flag of this game's guest counts. It ends the game as a win (101), shows the
        // result dialog, adds an online win and removes the room from the list.
        assertEquals(101, a.getResultCode());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1L, read("users/" + ME + "/battle_online_info/wins"));
        assertNull(read(ROOM + "list/r1"));
        stop(a);
    }

    @Test
    public void guestReadiesAdoptsTheStartPlaysChatsAndWinsWhenTheHostDisconnects() {
        // Joins OPP's room as guest; here, tapping start only writes the ready flag.
        BattlePlayActivity a = enter(0, OPP, new BattleOnlineUserInfo(ME, "플레이어", "null"));
        assertEquals("상대", text(a.getWindow().getDecorView(), R.id.tv_opponent_profile_nickname));
        tap(a, R.id.btn_player_start);
        assertEquals(true, read(GAME + "opponentReady"));

        // the host starts: pairs across each row, no group scores, as the host's board is made
        ArrayList<Integer> start = new ArrayList<>();
        // The colour is (column / 2 + row) % 5: cells 0-1 are 0 and cells 2-3 are 1, and each
        // lower row shifts by one. Only horizontal pairs match, and with 5 colours a pair scores
        // nothing.
        for (int i = 0; i < 100; i++) start.add((i % 10 / 2 + i / 10) % 5);
        put(GAME + "initialPosition", BattlePlayActivity.Companion.joinIds(start, "/"));
        idleFor(600);
        BlockGridLayout player = a.findViewById(R.id.grid_player), com = a.findViewById(R.id.grid_com);
        // The guest adopts the host's board for both grids, and the game runs (102).
        assertEquals(102, a.getResultCode());
        assertEquals(start, player.getGridColorList());
        assertEquals(start, com.getGridColorList());

        // the host taps cells 0-1 and refills them with colours 1 and 2
        put(GAME + "hostTurnInfo", new BattleOnlineGameTurnFinishInfo(0, "1/2", ""));
        idleFor(1000);
        assertEquals(Integer.valueOf(2), com.getGridColorList().get(0));
        assertEquals(Integer.valueOf(1), com.getGridColorList().get(1));
        assertEquals(1, a.getTurnOwner());
        // Cell 22 is row 2, column 2, colour (1 + 2) % 5 = 3, and it pairs with 23. The tap clears
        // a group and is sent as the guest's turn record.
        tapCell(player, 22);
        idleFor(1000);
        assertEquals(22L, ((Map<?, ?>) read(GAME + "guestTurnInfo")).get("delete"));

        chatBothWays(a, "guestChat", "hostChat");
        put("users/opp/connection_status", false);   // the host's app goes offline
        // With the host offline, this guest wins (101) and its online win count becomes 1.
        assertEquals(101, a.getResultCode());
        assertEquals(1L, read("users/" + ME + "/battle_online_info/wins"));
        stop(a);
    }
}
