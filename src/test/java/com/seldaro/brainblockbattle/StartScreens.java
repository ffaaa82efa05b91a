/*
 * Walks the app's real start-up path under Robolectric with native graphics and writes a PNG of
 * each screen it reaches. The test chains splash, login and main. next checks that the previous
 * activity launched the expected one and builds it from that intent. settle lets timers and
 * background work finish, and save draws the window's root view into a bitmap. The only inputs it
 * fakes are the login click and an account chooser result, built by accountChooserResult around an
 * unsigned Google ID token.
 */
package com.seldaro.brainblockbattle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the launcher activity and saves a PNG of each screen it reaches under
 * target/screens/. It plays the device's part only: the user's taps and the Google account
 * chooser's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

    @Test
    public void start() throws Exception {
        // setup runs the full create, start and resume sequence before the splash is drawn.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        save(splash.getWindow().getDecorView(), "1-splash.png");

        Activity login = next(splash, LoginActivity.class);
        save(login.getWindow().getDecorView(), "2-login.png");

        login.findViewById(R.id.layout_google_login).performClick();
        settle();
        // The login click starts the account chooser for a result; the test answers it with
        // RESULT_OK and the chosen account.
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, accountChooserResult());
        settle();

        Activity main = next(login, MainActivity.class);
        save(main.getWindow().getDecorView(), "3-main-menu.png");
        // A new user is asked for a nickname over the main menu.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The nickname dialog appears only when the app shows it, so the fourth file is written
        // only in that case.
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), "4-nickname-dialog.png");
        }
    }

    /** What the device's account chooser returns: the chosen account with its Google ID token. */
    private static Intent accountChooserResult() {
        // The token is unsigned: an alg none header and these claims, each base64url-encoded
        // without padding, followed by an empty signature part.
        String claims = "{\"sub\":\"100000000000000000001\",\"name\":\"Player\","
                + "\"email\":\"player@example.com\",\"picture\":\"https://example.com/p.png\"}";
        String idToken = b64("{\"alg\":\"none\"}") + "." + b64(claims) + ".";
        GoogleSignInAccount account = GoogleSignInAccount.zaa("100000000000000000001", idToken,
                "player@example.com", "Player", "Player", null, null, Long.MAX_VALUE / 1000,
                "player", Collections.emptySet());
        // The sign-in result is read from these two extras, the account and a success status.
        return new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Fails with the intent actually seen when the next started activity is missing or is of
     * another class.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static void settle() throws InterruptedException {
        // Thirty rounds of a 10 ms real sleep followed by a main looper idle, about 300 ms in all,
        // so work on other threads can post back and be run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void save(View window, String fileName) throws Exception {
        View root = window.getRootView();
        // createBitmap rejects zero sizes, so the view must already be laid out.
        assertTrue(root.getWidth() > 0 && root.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens", fileName);
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect; compress returns false if
            // encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("wrote " + out.getAbsolutePath());
    }
}
