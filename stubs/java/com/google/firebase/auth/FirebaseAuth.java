// Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth), which is
// not served here. Only the members the sign-in screens call. Signing in needs Google's
// authentication service, which cannot be reached here, so every sign-in completes with a failure
// and there is never a signed-in user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    /**
     * Needs no initialized FirebaseApp here, unlike the library, whose getInstance throws
     * IllegalStateException when the default app is missing.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Fails: the credential would have to be checked by Google's service, which is not here. */
    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new IOException("Firebase Auth cannot reach Google's service to sign in with "
                + credential.getProvider() + " here"));
    }

    /** No sign-in can complete here, so there is no current user. */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
