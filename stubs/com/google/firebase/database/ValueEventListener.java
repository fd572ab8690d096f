/*
 * Stand-in for Firebase Realtime Database's ValueEventListener, as the FirebaseDatabase stand-in
 * calls it.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
