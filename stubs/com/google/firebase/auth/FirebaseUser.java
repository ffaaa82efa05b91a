// Stand-in for Firebase Auth (not served here): FirebaseUser, the signed-in user made by
// FirebaseAuth from the Google account's ID token.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class FirebaseUser {
    final String uid;
    String displayName;
    String photoUrl;

    FirebaseUser(String uid, String displayName, String photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A null here is skipped, so a name or photo can never be cleared, unlike Firebase, where
        // setting one to null removes it.
        if (request.displayName != null) displayName = request.displayName;
        if (request.photoUri != null) photoUrl = request.photoUri.toString();
        FirebaseAuth.getInstance().save();
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        FirebaseAuth.post(() -> done.setResult(null));
        return done.getTask();
    }
}
