// Stand-in for Firebase Realtime Database (not served here): OnDisconnect. The writes are kept by
// the in-process database and run when it goes offline (FirebaseDatabase.goOffline()).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class OnDisconnect {
    private final Store store;
    private final String path;

    OnDisconnect(Store store, String path) {
        this.store = store;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        return store.onDisconnect(path, Store.toTree(value));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
