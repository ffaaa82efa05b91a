// Stand-in for Firebase Realtime Database (not served here): FirebaseDatabase, the entry point of
// the in-process database (Store) that plays the game's server. It starts from the server data in
// server-data.json (next to this file) the first time it is used.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Store store;

    private FirebaseDatabase(Store store) {
        this.store = store;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(new Store());
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(store, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(store, Store.join("", path));
    }

    /** ".info/connected" turns false and the onDisconnect writes run, as on the server. */
    public void goOffline() {
        store.goOffline();
    }

    /**
     * Stand-in only, not in Firebase: for tests sharing one JVM. Puts the data back to the server
     * data of server-data.json, drops every registered listener and pending onDisconnect write, and
     * goes back online. References made before stay valid. (getReference().removeValue() empties it.)
     */
    public static void resetForTests() {
        getInstance().store.reset();
    }
}
