// Stand-in for Firebase Realtime Database (not served here): DatabaseError. The in-process
// database never fails, so none is ever made; the type is here for the listeners' signatures.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
