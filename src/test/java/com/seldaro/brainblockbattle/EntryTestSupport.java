package com.seldaro.brainblockbattle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;

import app.puzzle.store.BaseActivity;
import app.puzzle.store.PuzzleStageRefs;

/** Shared by the entry, ranking, guide and admin tests: a clean server, a signed-in user, reads. */
final class EntryTestSupport {
    static final String UID = "uid-player";

    /** Empty database, nobody signed in, the companion state of a fresh start. */
    static void reset() {
        // Clears all data first, so no test sees another test's writes.
        FirebaseDatabase.resetForTests();
        FirebaseAuth.getInstance().signOut();
        // Points the app back at the real tree, because the server switch test moves it to dev.
        BaseActivity.database = PuzzleStageRefs.realRef;
        BaseActivity.isDevServer = false;
        BaseActivity.userType = 1;
        BaseActivity.currentUser = null;
        BaseActivity.userId = "";
        BaseActivity.nickname = "익명";
        BaseActivity.loginAppId = null;
        BaseActivity.watchingLogin = false;
        BaseActivity.otherDeviceLogin = false;
        BaseActivity.useVibration = true;
        BaseActivity.useSound = true;
    }

    /** An unsigned Google ID token carrying the claims the sign-in reads. */
    static String idToken(String uid, String name) {
        String claims = "{\"sub\":\"" + uid + "\",\"name\":\"" + name + "\",\"picture\":\"https://example.com/p.png\"}";
        // Three dot-separated parts with an empty signature part, e.g. "header.claims.".
        return b64("{\"alg\":\"none\"}") + "." + b64(claims) + ".";
    }

    static void signIn(String uid, String name) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(uid, name), null));
        idle();
    }

    static DatabaseReference real(String path) {
        return FirebaseDatabase.getInstance().getReference("real/" + path);
    }

    static void put(String path, Object value) {
        // Always under real/. Use FirebaseDatabase directly to write into another tree.
        real(path).setValue(value);
        idle();
    }

    /** The value now at real/path (or at the root when path starts with '/'). */
    static Object read(String path) {
        final Object[] out = new Object[1];
        // A leading slash reaches the root, e.g. "/dev/users/x" reads dev/users/x.
        DatabaseReference ref = path.startsWith("/") ? FirebaseDatabase.getInstance().getReference(path.substring(1)) : real(path);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Null both when the node is missing and when the read was cancelled.
        return out[0];
    }

    static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /** The component of the next activity the given one started, or null. */
    static String nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True when some TextView under root shows exactly this text (snackbars, rows). */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Idles the main looper until the condition holds (work done on another thread), at most 5 s. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        // 500 tries of 10 ms is at most 5 s. On timeout it returns quietly and the next assertion
        // reports the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    static void idle() {
        // Five passes also run work that earlier passes posted. Longer chains of posted work would
        // need more passes.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    private static String b64(String s) {
        // URL-safe, unpadded and on one line, as token parts are written.
        return Base64.encodeToString(s.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
