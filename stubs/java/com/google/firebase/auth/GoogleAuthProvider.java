// Stand-in for Firebase Authentication's GoogleAuthProvider (com.google.firebase:firebase-auth),
// which is not served here. It makes the credential FirebaseAuth is asked to sign in with.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    /**
     * Ignores both tokens, which the library's credential keeps.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID);
    }
}
