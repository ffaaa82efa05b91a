package com.seldaro.brainblockbattle;

import static com.seldaro.brainblockbattle.EntryTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import app.main.UserRecordListener;
import app.puzzle.store.BaseActivity;

/** Entry and menu: splash version gate, login, main menu, its background work, game select. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

    @Before
    public void setUp() {
        // BaseActivity keeps its state in static fields that live across tests in one JVM, so
        // every test starts from the reset values.
        reset();
    }

    // A server version above 14 stops at the update dialog (no skip when essential); 14 goes on to login.
    @Test
    public void splashGatesOnTheServerVersion() {
        put("app_version_info", Map.of("latest_version_code", 15L, "is_update_essential", true));
        SplashActivity splash = start(SplashActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), splash.getString(R.string.update_notice_essential)));
        // When the update is essential, the skip button is hidden rather than removed.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Null means nothing was started. The splash waits on the dialog.
        assertNull(nextStarted(splash));

        // Version 14 is not above 14, so the essential flag no longer matters.
        put("app_version_info/latest_version_code", 14L);
        splash = start(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    // An optional update can be skipped, which opens login and closes the splash.
    @Test
    public void optionalUpdateCanBeSkipped() {
        // is_update_essential is never written, so the update counts as optional and the negative
        // button is usable.
        put("app_version_info/latest_version_code", 20L);
        SplashActivity splash = start(SplashActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the click run before the started intent is checked.
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    // The account chooser's result signs in to Firebase and opens the main menu; a signed-in user skips login.
    @Test
    public void googleSignInOpensTheMainMenu() {
        LoginActivity login = start(LoginActivity.class);
        assertNull(nextStarted(login));
        assertEquals("ver 1.2.0", ((TextView) login.findViewById(R.id.tv_version_name)).getText().toString());

        // The token is unsigned. This passes only while the Firebase sign-in in use accepts it.
        chooseAccount(login, idToken(UID, "Player"));
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertEquals(UID, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(login.isFinishing()); // Back from the main menu does not come back here

        // The user from the first sign-in is still current, so login is skipped without any tap.
        login = start(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
    }

    // A token Firebase cannot use shows the failure snackbar and stays on login.
    @Test
    public void failedFirebaseSignInShowsTheMessage() {
        LoginActivity login = start(LoginActivity.class);
        // The account chooser still returns success. Only the Firebase step fails on this string.
        chooseAccount(login, "not-a-token");
        assertNotEquals(MainActivity.class.getName(), nextStarted(login));
        assertTrue(shows(login.getWindow().getDecorView(), "Google 로그인 실패"));
    }

    // A new user registers a nickname: stored, reserved, shown, logged.
    @Test
    public void firstRunRegistersTheNickname() {
        signIn(UID, "Player");
        // No nickname is stored for this user, so the registration dialog opens on start with no
        // tap.
        MainActivity main = start(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("닉네임 등록", text(dialog.getWindow().getDecorView(), R.id.tv_change_nickname_title));

        submitNickname(dialog, "Blocky");
        assertEquals("Blocky", read("users/" + UID + "/nickname"));
        // nickname_list maps a name to the uid holding it, which is the reservation.
        assertEquals(UID, read("nickname_list/Blocky"));
        assertEquals("Blocky님 환영합니다.", text(main.getWindow().getDecorView(), R.id.tv_welcome));
        assertFalse(dialog.isShowing());
        // Takes the only log entry. Its key is a push key, so the test cannot name it.
        Map<?, ?> log = (Map<?, ?>) ((Map<?, ?>) read("log")).values().iterator().next();
        assertEquals(110L, log.get("code"));
    }

    // A taken name shows the error; a free one replaces the old reservation.
    @Test
    public void nicknameChangeChecksAndMovesTheReservation() {
        signIn(UID, "Blocky");
        put("users/" + UID + "/nickname", "Blocky");
        put("nickname_list/Blocky", UID);
        // The name is reserved by another uid, so choosing it must be refused.
        put("nickname_list/Taken", "someone-else");
        MainActivity main = start(MainActivity.class);

        tap(main, R.id.btn_change_nickname);
        Dialog dialog = ShadowDialog.getLatestDialog();
        submitNickname(dialog, "Taken");
        assertEquals("이미 사용 중인 닉네임입니다.", text(dialog.getWindow().getDecorView(), R.id.tv_change_nickname_error));
        // A refused name leaves the stored nickname as it was.
        assertEquals("Blocky", read("users/" + UID + "/nickname"));

        submitNickname(dialog, "Newer");
        assertEquals("Newer", read("users/" + UID + "/nickname"));
        // The old reservation is removed, so no uid keeps two names.
        assertNull(read("nickname_list/Blocky"));
        assertEquals(UID, read("nickname_list/Newer"));
        assertFalse(main.isDialogShown);
    }

    // Settings are saved as chosen, OK without a change keeps them, and a new start reads them back.
    @Test
    public void settingsRoundTrip() {
        MainActivity main = signedInMain(1);
        tap(main, R.id.btn_setting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_vibration_off).performClick();
        dialog.findViewById(R.id.btn_setting_ok).performClick();
        // useVibration gates vibration in play, useSound gates sound
        assertFalse(BaseActivity.useVibration);
        assertTrue(BaseActivity.useSound);

        tap(main, R.id.btn_setting);
        // Pressing OK without a change must not fall back to the defaults.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_setting_ok).performClick();
        assertFalse(BaseActivity.useVibration);
        assertTrue(BaseActivity.useSound);

        // Set back to true in memory, so the next start passes only if it reads false from
        // preferences.
        BaseActivity.useVibration = true;
        start(MainActivity.class);
        assertFalse(BaseActivity.useVibration);
        assertTrue(BaseActivity.useSound);
        // The default is true, so a missing key fails this check.
        assertFalse(main.getSharedPreferences("BRAIN_BLOCK_BATTLE", Context.MODE_PRIVATE).getBoolean("IS_USING_VIBRATION_KEY", true));
    }

    // Logout signs out and returns to login.
    @Test
    public void logoutReturnsToLogin() {
        MainActivity main = signedInMain(1);
        tap(main, R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Google's sign-out finishes on the Play services client's own thread
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Logout clears userId to an empty string, not to null.
        assertEquals("", BaseActivity.userId);
    }

    // Login record, presence, user type 4 (admin buttons), the notice, and the other-device guard.
    @Test
    public void mainMenuBackgroundWork() {
        put("notice", Map.of("is_show", true, "title", "점검 안내", "message", "오늘 밤 점검"));
        MainActivity main = signedInMain(4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_admin_mode).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_convert_server).getVisibility());
        assertEquals(4, BaseActivity.userType);
        // Presence, version code, login time and app id are all written for the signed-in user on
        // start.
        assertEquals(true, read("users/" + UID + "/connection_status"));
        assertEquals(14L, read("users/" + UID + "/app_version_code"));
        assertNotNull(read("users/" + UID + "/recent_login_time"));
        assertEquals(BaseActivity.loginAppId, read("users/" + UID + "/recent_login_app_id"));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "오늘 밤 점검"));

        // an app id the device cannot give still records the login, with no id
        new UserRecordListener<String>(main).onComplete(Tasks.forException(new Exception("offline")));
        idle();
        assertNull(read("users/" + UID + "/recent_login_app_id"));

        // A different app id under the current user's node must raise the other-device dialog.
        put("users/" + UID + "/recent_login_app_id", "another-device");
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "다른 기기에서 로그인 되었습니다. 게임을 종료합니다."));
    }

    // The guard stays quiet through a logout and another account's login and through the server
    // switch there and back, ignores the tree left behind, and still fires on the tree in use.
    @Test
    public void loginGuardSurvivesLogoutAndServerSwitch() {
        MainActivity first = signedInMain(1);
        tap(first, R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        put("users/uid-b/nickname", "Other");
        put("users/uid-b/user_type", 4L);
        // A second account signs in within the same process. The first account's watcher must not
        // fire for it.
        chooseAccount(start(LoginActivity.class), idToken("uid-b", "Other"));
        // Built directly instead of with start() so it can be recreated after each switch.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(BaseActivity.otherDeviceLogin);
        // The first pass leaves real and the second leaves dev. The foreign id is written into the
        // tree just left, bypassing put(), which only writes under real/.
        for (String left : new String[]{"real", "dev"}) {
            tap(main.get(), R.id.btn_convert_server);
            main = main.recreate();
            idle();
            FirebaseDatabase.getInstance().getReference(left + "/users/uid-b/recent_login_app_id").setValue("another-device");
            idle();
            assertFalse(BaseActivity.otherDeviceLogin);
        }
        // After two switches the app is back on real, so put() now writes into the tree in use.
        put("users/uid-b/recent_login_app_id", "another-device");
        assertTrue(BaseActivity.otherDeviceLogin);
    }

    // Below type 4 the admin buttons stay hidden.
    @Test
    public void normalUserSeesNoAdminButtons() {
        MainActivity main = signedInMain(1);
        // INVISIBLE, not GONE, so the buttons keep their layout space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_admin_mode).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_convert_server).getVisibility());
    }

    // Puzzle and computer battle open; online battle needs user type 3, else "coming soon".
    @Test
    public void gameSelectOpensModesAndGatesOnline() {
        GameSelectActivity select = start(GameSelectActivity.class);
        tap(select, R.id.layout_battle_mode_online);
        // reset() leaves userType at 1, which is below the 3 online battle needs.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), select.getString(R.string.coming_soon)));
        assertNull(nextStarted(select));

        BaseActivity.userType = 3;
        tap(select, R.id.layout_battle_mode_online);
        // Class names are compared as strings, so this test needs no imports from those packages.
        assertEquals("com.seldaro.brainblockbattle.battle.BattleOnlineWaitingRoomActivity", nextStarted(select));
        tap(select, R.id.layout_puzzle_mode);
        assertEquals("com.seldaro.brainblockbattle.puzzle.PuzzleStageSelectActivity", nextStarted(select));
        tap(select, R.id.layout_battle_mode_ai);
        assertEquals("com.seldaro.brainblockbattle.battle.BattleStageSelectActivity", nextStarted(select));
    }

    /** A signed-in user with a nickname and the given user type, on the main menu. */
    static MainActivity signedInMain(long userType) {
        signIn(UID, "Blocky");
        put("users/" + UID + "/nickname", "Blocky");
        put("users/" + UID + "/user_type", userType);
        return start(MainActivity.class);
    }

    private static void submitNickname(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText(name);
        dialog.findViewById(R.id.btn_change_nickname_ok).performClick();
        // Waits for the database writes and callbacks the OK button started.
        idle();
    }

    /** The device's part: the account chooser returns the chosen account with its ID token. */
    private static void chooseAccount(Activity login, String idToken) {
        tap(login, R.id.layout_google_login);
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        // An expiry this far ahead keeps the account from ever counting as expired during the
        // test.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(UID, idToken, "player@example.com", "Player",
                "Player", null, null, Long.MAX_VALUE / 1000, "player", Collections.emptySet());
        // The result carries the account and a success status under the extra names the sign-in
        // result reader looks for.
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        idle();
    }
}
