// Stand-in for Firebase Auth (not served here): AuthCredential, here holding the Google ID token
// that FirebaseAuth.signInWithCredential reads.
package com.google.firebase.auth;

public abstract class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
