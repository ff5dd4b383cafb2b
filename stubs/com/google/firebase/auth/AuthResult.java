// Stand-in for Firebase Auth's AuthResult (a sign-in service, not served here).
package com.google.firebase.auth;

public interface AuthResult {
}
