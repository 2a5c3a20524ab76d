// Stand-in for Firebase Realtime Database: a path in FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    // A value replaces what stood under this path, and a leaf above it becomes a node.
    public void setValue(Object value) {
        Iterator<String> paths = database.leaves.keySet().iterator();
        while (paths.hasNext()) {
            String leaf = paths.next();
            if (leaf.startsWith(path + "/") || path.startsWith(leaf + "/")) {
                paths.remove();
            }
        }
        database.leaves.put(path, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        // Reads at once and only posts the delivery, where Firebase fetches the value
        // asynchronously.
        final DataSnapshot snapshot = new DataSnapshot(database.leaves.get(path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
