/*
 * Hands out two lazily created, process-wide FirebaseDatabase instances. Each is bound to its own
 * database address and has disk persistence turned on.
 */
package versionx.facility.Firebase;

import com.google.firebase.database.FirebaseDatabase;

public class PersistentDatabase {

    private static FirebaseDatabase mDatabase = null;
    private static FirebaseDatabase mSecondaryDatabase = null;
    private static FirebaseDatabase mPrimaryDatabase = null;

    public static FirebaseDatabase getDatabase() {
        // setPersistenceEnabled must run before an instance is first used, so it sits inside the
        // first-creation branch. Callers should reach the database only through this getter.
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance("https://primary-db.example/");


            mDatabase.setPersistenceEnabled(true);
        }
        return mDatabase;
    }

    public static FirebaseDatabase getSecondaryDatabase() {
        if (mSecondaryDatabase == null) {
            mSecondaryDatabase = FirebaseDatabase.getInstance("https://secondary-db.example/");


            mSecondaryDatabase.setPersistenceEnabled(true);
        }
        return mSecondaryDatabase;
    }
}
