// Stands in for the Firebase client's FirebaseError (the local tree has no failing reads).
package com.firebase.client;

/**
 * Has no members, unlike the Firebase client's, which gives a code and message.
 */
public class FirebaseError {
}
