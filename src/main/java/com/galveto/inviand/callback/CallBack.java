package com.galveto.inviand.callback;

/**
 * A plain event with no data.
 */
@FunctionalInterface
public interface CallBack {
    void Invoke();
}
