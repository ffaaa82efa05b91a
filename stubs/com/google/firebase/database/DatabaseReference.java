// Stand-in for Firebase Realtime Database (not served here): DatabaseReference, a location in the
// in-process database (Store). Writes apply at once; listeners and completions are posted to the
// main looper, as Firebase's are.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(Store store, String path) {
        super(store, path);
    }

    /**
     * The path is not checked here; Firebase throws on '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(store, Store.join(path, pathString));
    }

    public DatabaseReference push() {
        return child(store.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> setValue(Object value) {
        return store.write(path, Store.toTree(value), null, this);
    }

    public void setValue(Object value, CompletionListener listener) {
        store.write(path, Store.toTree(value), listener, this);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(store, path);
    }
}
