// Stand-in for the Firebase Realtime Database client (a server that can't be had here): one
// in-memory tree per database URL for the life of the process, with real reads, writes, queries
// and live events. Events reach the listeners on the main thread after the call that caused them
// has returned: each listener is told how its location differs from what it was last told.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Keeps one in-memory tree per URL, replaced copy-on-write by write and update. Each change posts
 * a single main-thread dispatch, which compares every registration's current view with what it was
 * last told and raises value or per-child events. Nothing is stored on disk or sent to a server.
 */
public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    /**
     * Keys of up to 18 digits sort as numbers here, while the real client sorts numerically only
     * keys that parse as 32-bit integers.
     */
    private static final String WHOLE_NUMBER = "0|-?[1-9]\\d{0,17}";

    /** Whole-number keys first, numerically, then the others in string order. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean aNumber = a.matches(WHOLE_NUMBER), bNumber = b.matches(WHOLE_NUMBER);
        if (aNumber && bNumber) {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        }
        return aNumber ? -1 : bNumber ? 1 : a.compareTo(b);
    };

    /** The tree: maps of String keys to maps or leaves; a map is replaced, never changed. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private boolean dispatchPosted;

    public static synchronized FirebaseDatabase getInstance(String url) {
        return INSTANCES.computeIfAbsent(url, u -> new FirebaseDatabase());
    }

    /** The tree lives in memory only, so there is no disk cache to turn on. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    Object read(List<String> path) {
        Object node = root;
        for (String segment : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    void write(List<String> path, Object value) {
        root = with(root, path, 0, normalize(value));
        postDispatch();
    }

    void update(List<String> path, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            List<String> childPath = new ArrayList<>(path);
            childPath.addAll(split(entry.getKey()));
            root = with(root, childPath, 0, normalize(entry.getValue()));
        }
        postDispatch();
    }

    /** A copy of node with value at path; a map left empty is gone. */
    private static Object with(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            map.putAll(children(node));
        }
        String key = path.get(depth);
        Object child = with(map.get(key), path, depth + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey().toString(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 1e18 ? (Object) (long) number : (Object) number;
        }
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long) {
            return value;
        }
        // The real client also maps other objects, such as plain Java classes, to children; this
        // stub throws for them.
        throw new IllegalArgumentException("Cannot store a value of " + value.getClass());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    void register(Query query, Object listener, boolean once) {
        registrations.add(new Registration(query, listener, once));
        postDispatch();
    }

    /**
     * Removes the listener from every query it was added to; the real removeEventListener removes
     * it only from the location it is called on.
     */
    void unregister(Object listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }

    private void postDispatch() {
        if (!dispatchPosted) {
            dispatchPosted = true;
            new Handler(Looper.getMainLooper()).post(this::dispatch);
        }
    }

    private void dispatch() {
        dispatchPosted = false;
        for (Registration registration : new ArrayList<>(registrations)) {
            Object now = registration.query.view();
            if (!registrations.contains(registration) || (registration.told && Objects.equals(now, registration.last))) {
                continue;
            }
            Object before = registration.last;
            registration.told = true;
            registration.last = now;
            if (registration.listener instanceof ValueEventListener) {
                if (registration.once) {
                    registrations.remove(registration);
                }
                ((ValueEventListener) registration.listener).onDataChange(new DataSnapshot(registration.query.key(), now));
            } else {
                tellChildren(registration, children(before), children(now));
            }
        }
    }

    private void tellChildren(Registration registration, Map<String, Object> before, Map<String, Object> now) {
        ChildEventListener listener = (ChildEventListener) registration.listener;
        String previous = null;
        for (Map.Entry<String, Object> child : now.entrySet()) {
            Object old = before.get(child.getKey());
            if (registrations.contains(registration) && !child.getValue().equals(old)) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                if (old == null) {
                    listener.onChildAdded(snapshot, previous);
                } else {
                    listener.onChildChanged(snapshot, previous);
                }
            }
            previous = child.getKey();
        }
        for (Map.Entry<String, Object> child : before.entrySet()) {
            if (registrations.contains(registration) && !now.containsKey(child.getKey())) {
                listener.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        boolean told;
        Object last;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
