// Stand-in for the Firebase Realtime Database client's DatabaseReference: a location of the
// in-memory tree that can be written.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        childPath.addAll(FirebaseDatabase.split(path));
        // No key check here; Firebase throws on . # $ [ or ].
        return new DatabaseReference(database, childPath);
    }

    /** Writes a value or a whole subtree; null removes the node. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    /** Writes each key (which may be a path) under this location, as one change. */
    public void updateChildren(Map<String, Object> values) {
        database.update(path, values);
    }
}
