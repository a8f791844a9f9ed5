/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One in-memory JSON tree for the whole process. Writes are applied at once; value and child
 * listeners hear of the changes on the main thread, as they do from the real service.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Object app = FirebaseApp.currentContext();

    /** Keys that are whole numbers sort first and by value, the others by text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        // Keys of up to 18 digits sort as numbers here, while the real service sorts only keys
        // that fit a 32-bit integer as numbers, so longer digit keys come out in a different
        // order.
        boolean na = a.matches("-?\\d{1,18}"), nb = b.matches("-?\\d{1,18}");
        if (na && nb) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        if (na != nb) return na ? -1 : 1;
        return a.compareTo(b);
    };

    private final Map<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long pushCount = 0;

    private static class Registration {
        final List<String> path;
        final Object listener;

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
        Map<String, Object> info = new HashMap<>();
        info.put("connected", true);
        info.put("serverTimeOffset", 0);
        // In this stub .info/connected is always true and serverTimeOffset always 0, and a write
        // at the root clears them, unlike in the real service.
        apply(Arrays.asList(".info"), info);
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || instance.app != FirebaseApp.currentContext()) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        List<String> keys = new ArrayList<>();
        for (String k : path.split("/")) if (!k.isEmpty()) keys.add(k);
        return new DatabaseReference(this, keys);
    }

    synchronized String nextPushKey() {
        // Keys here are "-N" plus a 12-digit counter, so they run in sequence and are the same in
        // every run; the real service makes 20-character keys from the time and random characters.
        return String.format("-N%012d", ++pushCount);
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String k : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(k);
        }
        return copy(node);
    }

    /** Writes every value at its path (null removes), then tells the listeners what changed. */
    synchronized void apply(Map<List<String>, Object> changes) {
        List<Registration> regs = new ArrayList<>(registrations);
        List<Object> before = new ArrayList<>();
        for (Registration r : regs) before.add(read(r.path));
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) put(change.getKey(), normalize(change.getValue()));
        for (int i = 0; i < regs.size(); i++) {
            Object now = read(regs.get(i).path);
            if (!Objects.equals(before.get(i), now)) notify(regs.get(i), before.get(i), now);
        }
    }

    void apply(List<String> path, Object value) {
        Map<List<String>, Object> change = new HashMap<>();
        change.put(path, value);
        apply(change);
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        Map<String, Object> node = root;
        List<Map<String, Object>> parents = new ArrayList<>();
        for (String k : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object child = node.get(k);
            if (!(child instanceof Map)) {
                if (value == null) return;
                child = new TreeMap<String, Object>(KEY_ORDER);
                node.put(k, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (value == null) node.remove(last);
        else node.put(last, value);
        // the service keeps no empty nodes
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    @SuppressWarnings("unchecked")
    private void notify(Registration r, Object before, Object now) {
        String key = r.path.isEmpty() ? null : r.path.get(r.path.size() - 1);
        if (r.listener instanceof ValueEventListener) {
            post(r, () -> ((ValueEventListener) r.listener).onDataChange(new DataSnapshot(key, now)));
            return;
        }
        ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> was = before instanceof Map ? (Map<String, Object>) before : new HashMap<>();
        Map<String, Object> is = now instanceof Map ? (Map<String, Object>) now : new HashMap<>();
        for (Map.Entry<String, Object> e : is.entrySet()) {
            DataSnapshot child = new DataSnapshot(e.getKey(), e.getValue());
            // The previous child name is always null here and onChildMoved is never called,
            // whereas the real service passes the key of the sibling before.
            if (!was.containsKey(e.getKey())) post(r, () -> l.onChildAdded(child, null));
            else if (!Objects.equals(was.get(e.getKey()), e.getValue())) post(r, () -> l.onChildChanged(child, null));
        }
        for (Map.Entry<String, Object> e : was.entrySet())
            if (!is.containsKey(e.getKey())) post(r, () -> l.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue())));
    }

    private void post(Registration r, Runnable event) {
        main.post(() -> {
            boolean active;
            synchronized (this) {
                active = registrations.contains(r);
            }
            if (active) event.run();
        });
    }

    synchronized void addListener(List<String> path, Object listener) {
        Registration r = new Registration(path, listener);
        registrations.add(r);
        notify(r, null, read(path));
    }

    synchronized void removeListener(List<String> path, Object listener) {
        registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }

    /** Maps become sorted nodes without empty children, whole numbers become Long. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) node.put(e.getKey(), v);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        return value;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> node = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) node.put(e.getKey(), copy(e.getValue()));
        return node;
    }
}
