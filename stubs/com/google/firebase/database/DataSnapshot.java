// Stand-in for the Firebase Realtime Database client's DataSnapshot: a key and the value that
// stood under it when the event was raised.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A String, Boolean, Long, Double, or a map of them for a node with children. */
    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        // Only casts, so Integer.class on a stored Long throws here; Firebase converts.
        return type.cast(value);
    }

    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String segment : FirebaseDatabase.split(path)) {
            snapshot = new DataSnapshot(segment, FirebaseDatabase.children(snapshot.value).get(segment));
        }
        return snapshot;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean exists() {
        return value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : FirebaseDatabase.children(value).entrySet()) {
            children.add(new DataSnapshot(child.getKey(), child.getValue()));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
