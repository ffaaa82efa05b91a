// Stand-in for Firebase Realtime Database (not served here): Query, the listener side of a
// location. Callbacks are posted to the main looper by the in-process database (Store).
package com.google.firebase.database;

public class Query {
    final Store store;
    final String path;

    Query(Store store, String path) {
        this.store = store;
        this.path = path;
    }

    /**
     * No security rules are applied here, so onCancelled is never called.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        store.listen(new Store.Registration(getRef(), listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        store.listen(new Store.Registration(getRef(), listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        store.listen(new Store.Registration(getRef(), null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        store.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        store.unlisten(path, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(store, path);
    }
}
