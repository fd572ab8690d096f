/*
 * Stand-in for Firebase Realtime Database's DatabaseError. The FirebaseDatabase stand-in refuses
 * nothing, so none is ever made; it exists for ValueEventListener's signature.
 */
package com.google.firebase.database;

public class DatabaseError {
}
