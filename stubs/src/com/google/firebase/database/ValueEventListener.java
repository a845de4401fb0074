// Stand-in for Firebase Realtime Database's ValueEventListener: receives the data read at a path,
// or the reason it could not be read.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
