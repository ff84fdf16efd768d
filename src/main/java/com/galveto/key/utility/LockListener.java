/*
 * Interface with two no-argument callbacks, onSucces and onLocked, for reporting the outcome of a
 * lock check.
 */
package com.galveto.key.utility;

public interface LockListener {
    void onSucces();
    void onLocked();
}
