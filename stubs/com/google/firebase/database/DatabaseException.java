// Stand-in for Firebase Realtime Database (not served here): DatabaseException, thrown as
// Firebase throws it when a stored value cannot be converted to the requested type.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
