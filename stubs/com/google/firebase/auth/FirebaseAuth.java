// Stand-in for Firebase Auth (a sign-in service, not served here): signs in a Google credential that
// carries an id token, always as the same user for the same token, and keeps that user for the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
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
        if (credential.idToken == null) {
            return Tasks.forException(new IllegalArgumentException("The credential carries no id token"));
        }
        // Completes at once and derives the uid from the token, where Firebase signs in
        // asynchronously and assigns the uid itself.
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(credential.idToken.getBytes()).toString());
        return Tasks.forResult(new AuthResult() {
        });
    }
}
