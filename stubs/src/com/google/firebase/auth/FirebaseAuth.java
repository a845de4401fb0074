// Stand-in for Firebase Authentication's FirebaseAuth: the app only declares a field of this type
// and never signs anyone in, so the type is all there is.
package com.google.firebase.auth;

public class FirebaseAuth {
    private FirebaseAuth() {
    }
}
