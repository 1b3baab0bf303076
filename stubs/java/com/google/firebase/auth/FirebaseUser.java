// Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth), which is
// not served here. Only the getters the sign-in screens call; as in the library, it is abstract and
// only a completed sign-in gives one, which never happens here (see FirebaseAuth).
package com.google.firebase.auth;

import android.net.Uri;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract Uri getPhotoUrl();

    public abstract String getPhoneNumber();
}
