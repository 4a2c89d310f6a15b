// Stands in for Firebase Storage: the bucket is a local folder (system property "firebase.storage", default firebase-storage in the working dir).
package com.google.firebase.storage;

public class FirebaseStorage {

    /**
     * A new object on each call, unlike Firebase's shared instance.
     */
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
