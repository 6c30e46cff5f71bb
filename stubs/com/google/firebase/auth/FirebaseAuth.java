package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth (not served by the registry; a sign-in service is not rebuilt). It
 * signs in locally: a credential that carries a Google id token becomes the current user, one
 * without a token fails, and signOut forgets the user. The backend checks the token itself.
 */
public class FirebaseAuth {

    /** Told when the signed-in user changes. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.getIdToken() == null || credential.getIdToken().isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The credential has no id token"));
        }
        currentUser = new FirebaseUser(credential.getIdToken());
        AuthResult result = new AuthResult() {
        };
        return Tasks.forResult(result);
    }

    public void signOut() {
        currentUser = null;
    }
}
