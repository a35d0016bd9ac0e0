package com.amazon.ssmsys.basemvc;

/**
 * Hands one result back to its caller.
 */
public interface ObjectCallback<T> {
    void onCallback(T value);
}
