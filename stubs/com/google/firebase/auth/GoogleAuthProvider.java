package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's Google provider (Firebase Auth is not served by the registry):
 * wraps the tokens of a Google sign-in in a credential.
 */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, accessToken);
    }
}
