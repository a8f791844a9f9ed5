/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public Task<Void> set(Map<String, Object> data) {
        return write(data, false);
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        return write(data, options.merge);
    }

    private Task<Void> write(Map<String, Object> data, boolean merge) {
        synchronized (db) {
            Map<String, Map<String, Object>> docs = db.collections.get(collection);
            Map<String, Object> old = docs.get(id);
            Map<String, Object> doc = (merge && old != null) ? new HashMap<>(old) : new HashMap<>();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Object v = e.getValue();
                if (v instanceof FieldValue) {
                    FieldValue f = (FieldValue) v;
                    if (f.increment != null) {
                        Object was = doc.get(e.getKey());
                        v = (was instanceof Number ? ((Number) was).longValue() : 0L) + f.increment;
                    } else v = new Date();
                }
                doc.put(e.getKey(), v);
            }
            docs.put(id, doc);
        }
        // The task is complete at once, even while offline; the real client's set task completes
        // only when the server confirms the write.
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> doc;
        synchronized (db) {
            if (!db.online) return Tasks.forException(new IllegalStateException("Failed to get document because the client is offline."));
            doc = db.collections.get(collection).get(id);
        }
        return Tasks.forResult(new DocumentSnapshot(doc == null ? null : new HashMap<>(doc)));
    }
}
