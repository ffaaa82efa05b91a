// Stand-in for Firebase Auth (not served here): GoogleAuthProvider, making a credential from the
// Google sign-in client's ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        // The accessToken is dropped, unlike Firebase.
        return new AuthCredential(idToken) {
        };
    }
}
