/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A path in the stand-in's tree. */
public class DatabaseReference {
    private final FirebaseDatabase db;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> keys = new ArrayList<>(path);
        // Empty segments are skipped and no key is checked, while Firebase rejects keys containing
        // '.', '#', '$', '[' or ']'.
        for (String k : pathString.split("/")) if (!k.isEmpty()) keys.add(k);
        return new DatabaseReference(db, keys);
    }

    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        db.apply(path, value);
        // The returned Task is already complete; Firebase completes it only once the server has
        // committed the write.
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) changes.put(child(e.getKey()).path, e.getValue());
        db.apply(changes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(getKey(), db.read(path)));
    }

    /** Runs the handler on the current value and writes its result at once, as one client would. */
    public void runTransaction(Transaction.Handler handler) {
        Transaction.Result result;
        synchronized (db) {
            MutableData data = new MutableData(db.read(path));
            result = handler.doTransaction(data);
            if (result.success) db.apply(path, data.getValue());
        }
        DataSnapshot snapshot = new DataSnapshot(getKey(), db.read(path));
        handler.onComplete(null, result.success, snapshot);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(path, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(path, listener);
    }
}
