// Stand-in for Firebase Realtime Database (not served by the registries here): a small working
// replacement that keeps the database as an in-memory tree for the life of the process.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Never synced to a server, unlike Firebase.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    // the tree, one entry per leaf: its path ("a/b/c") and its value
    final Map<String, Object> leaves = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
