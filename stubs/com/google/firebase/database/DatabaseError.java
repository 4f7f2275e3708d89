// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database): just a message.
package com.google.firebase.database;

public final class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    /**
     * No getMessage or getCode here, unlike Firebase's class.
     */
    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
