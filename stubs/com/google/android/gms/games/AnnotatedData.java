/*
 * Stand-in for the game service's wrapper of a loaded value: get() gives the value, which may
 * be null when there is nothing to load.
 */
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;

    public AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
