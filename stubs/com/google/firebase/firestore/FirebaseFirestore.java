/* Stand-in: a local replacement for the service that is not served here (see README). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

/** In-memory collections of documents for the whole process. */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Object app = FirebaseApp.currentContext();
    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    boolean online = true;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null || instance.app != FirebaseApp.currentContext()) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String path) {
        synchronized (this) {
            if (!collections.containsKey(path)) collections.put(path, new HashMap<>());
        }
        return new CollectionReference(this, path);
    }

    /** Offline: reads fail as they do on a network error; writes are kept, as the real client syncs them later. */
    public synchronized Task<Void> disableNetwork() {
        online = false;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> enableNetwork() {
        online = true;
        return Tasks.forResult(null);
    }
}
