// Stands in for the Firebase client's GenericTypeIndicator: a subclass names the generic type to read.
package com.firebase.client;

public abstract class GenericTypeIndicator<T> {
}
