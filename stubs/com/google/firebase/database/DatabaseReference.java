/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path in the FirebaseDatabase
 * stand-in's tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase db;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /** Adds the segments of a slash-separated path. */
    static List<String> append(List<String> path, String more) {
        for (String segment : more.split("/")) {
            if (!segment.isEmpty()) {
                path.add(segment);
            }
        }
        return path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, append(new ArrayList<>(path), pathString));
    }

    /** Puts the value at this path, replacing what was there; null removes it. */
    public void setValue(Object value) {
        db.write(path, value);
    }

    public void removeValue() {
        db.write(path, null);
    }

    public void addValueEventListener(ValueEventListener listener) {
        db.listen(path, listener, false);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.stopListening(path, listener);
    }
}
