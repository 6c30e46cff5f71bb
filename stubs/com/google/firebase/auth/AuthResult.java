package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's sign-in result (Firebase Auth is not served by the registry). The
 * app only checks whether the sign-in task succeeded, so the result carries nothing.
 */
public interface AuthResult {
}
