// Stand-in for Firebase Authentication's AuthCredential (com.google.firebase:firebase-auth), which
// is not served here. It names the provider a sign-in is asked of (see GoogleAuthProvider); the
// tokens themselves would only be read by Google's service, which is not here.
package com.google.firebase.auth;

/**
 * Concrete here; the library's AuthCredential is abstract.
 */
public class AuthCredential {
    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
