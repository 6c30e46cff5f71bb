package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's user (Firebase Auth is not served by the registry): the user
 * signed in with a provider's id token.
 */
public class FirebaseUser {

    private final String idToken;

    FirebaseUser(String idToken) {
        this.idToken = idToken;
    }
}
