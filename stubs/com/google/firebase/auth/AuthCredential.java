package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's credential (Firebase Auth is not served by the registry): the
 * tokens of a provider sign-in, handed to FirebaseAuth.signInWithCredential.
 */
public class AuthCredential {

    private final String idToken;
    private final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    String getIdToken() {
        return idToken;
    }
}
