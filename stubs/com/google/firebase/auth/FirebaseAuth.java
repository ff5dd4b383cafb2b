// Stand-in for Firebase Auth (a sign-in service, not served here): accounts held in memory for the
// life of the process. Sign-in succeeds only for a registered e-mail with its password;
// createUserWithEmailAndPassword is how a test or the start registers an account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, String> accounts = new HashMap<>();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return new Task<>(null, new IllegalStateException("The e-mail address is already in use."));
        }
        // No format or length check here; Firebase rejects bad e-mails and short passwords.
        accounts.put(email, password);
        return new Task<>(new AuthResult() { }, null);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (password == null || !password.equals(accounts.get(email))) {
            return new Task<>(null, new IllegalArgumentException("The e-mail address or the password is wrong."));
        }
        return new Task<>(new AuthResult() { }, null);
    }
}
