/*
 * Stand-in for Firebase Realtime Database (FirebaseDatabase), which is not served: one tree of
 * values kept in this process and shared by every instance. Listeners are told of each write at,
 * under or above their path, always later on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** A node of the tree: a value, or children by key in Firebase's key order. */
    static class Node {
        Object value;
        final TreeMap<String, Node> children = new TreeMap<>(DataSnapshot.KEY_ORDER);

        Node copy() {
            Node copy = new Node();
            copy.value = value;
            for (String key : children.keySet()) {
                copy.children.put(key, children.get(key).copy());
            }
            return copy;
        }
    }

    /** One listener on one path; single ones are dropped after their first delivery. */
    static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean single;

        Registration(List<String> path, ValueEventListener listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }
    }

    private final Node root = new Node();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.append(new ArrayList<String>(), path));
    }

    synchronized void write(List<String> path, Object value) {
        if (value == null && path.isEmpty()) {
            root.children.clear();
            root.value = null;
        } else if (value == null) {
            Node parent = root;
            List<Node> parents = new ArrayList<>();
            for (int i = 0; i < path.size() - 1 && parent != null; i++) {
                parents.add(parent);
                parent = parent.children.get(path.get(i));
            }
            if (parent != null) {
                parent.children.remove(path.get(path.size() - 1));
                // A node left with no children is gone too.
                for (int i = parents.size() - 1; i >= 0 && parent.children.isEmpty(); i--) {
                    parents.get(i).children.remove(path.get(i));
                    parent = parents.get(i);
                }
            }
        } else {
            Node node = root;
            for (String key : path) {
                Node child = node.children.get(key);
                if (child == null) {
                    child = new Node();
                    node.children.put(key, child);
                }
                node.value = null;
                node = child;
            }
            node.children.clear();
            node.value = value;
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            if (related(registration.path, path)) {
                post(registration);
            }
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(path, listener, single);
        registrations.add(registration);
        post(registration);
    }

    synchronized void stopListening(List<String> path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.path.equals(path)) {
                registrations.remove(registration);
            }
        }
    }

    /** Delivers a copy of the path as it is now, unless the listener is removed before it runs. */
    private void post(final Registration registration) {
        final DataSnapshot snapshot = snapshot(registration.path);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(registration)) {
                        return;
                    }
                    if (registration.single) {
                        registrations.remove(registration);
                    }
                }
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private DataSnapshot snapshot(List<String> path) {
        Node node = root;
        for (int i = 0; i < path.size() && node != null; i++) {
            node = node.children.get(path.get(i));
        }
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        return new DataSnapshot(key, node == null ? new Node() : node.copy());
    }

    private static boolean related(List<String> a, List<String> b) {
        int common = Math.min(a.size(), b.size());
        return a.subList(0, common).equals(b.subList(0, common));
    }
}
