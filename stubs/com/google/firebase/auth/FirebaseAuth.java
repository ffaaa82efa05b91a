// Stand-in for Firebase Auth (not served here): FirebaseAuth. Signing in with a Google credential
// reads the ID token's claims (a JWT whose middle part is base64url JSON) and makes the user from
// them (sub: uid, name, picture) when the account is new; a known account keeps its profile, as
// Firebase keeps it. The current user stays in the app's preferences until signOut.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
        SharedPreferences prefs = prefs();
        if (prefs != null && prefs.contains("uid")) {
            currentUser = known(prefs, prefs.getString("uid", null), null, null);
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> done = new TaskCompletionSource<>();
        FirebaseUser user = null;
        try {
            // Claims are read without checking the token's signature or expiry; real Firebase
            // verifies the token on its server.
            String[] parts = credential.idToken.split("\\.");
            String json = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                    StandardCharsets.UTF_8);
            JSONObject claims = new JSONObject(json);
            user = known(prefs(), claims.getString("sub"), claims.optString("name", null), claims.optString("picture", null));
        } catch (Exception e) {
            // Fails with IllegalArgumentException here; real Firebase fails with
            // FirebaseAuthInvalidCredentialsException.
            post(() -> done.setException(new IllegalArgumentException("The supplied auth credential is malformed.", e)));
            return done.getTask();
        }
        currentUser = user;
        save();
        FirebaseUser signedIn = user;
        post(() -> done.setResult(() -> signedIn));
        return done.getTask();
    }

    public void signOut() {
        currentUser = null;
        save();
    }

    /** The account's kept profile, or a new account made from the token's name and picture. */
    private static FirebaseUser known(SharedPreferences prefs, String uid, String name, String photo) {
        if (prefs != null && prefs.contains("account:" + uid)) {
            name = prefs.getString("name:" + uid, null);
            photo = prefs.getString("photo:" + uid, null);
        }
        return new FirebaseUser(uid, name, photo) {
        };
    }

    void save() {
        SharedPreferences prefs = prefs();
        if (prefs == null) return;
        SharedPreferences.Editor edit = prefs.edit().remove("uid");
        if (currentUser != null) {
            String uid = currentUser.uid;
            edit.putString("uid", uid).putBoolean("account:" + uid, true)
                    .putString("name:" + uid, currentUser.displayName).putString("photo:" + uid, currentUser.photoUrl);
        }
        edit.apply();
    }

    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getSharedPreferences("firebase_auth_stand_in", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
