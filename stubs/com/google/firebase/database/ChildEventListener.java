// Stand-in for the Firebase Realtime Database client's ChildEventListener. The in-memory tree keeps
// children in key order, so onChildMoved is never raised; nor is onCancelled, as nothing refuses.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
