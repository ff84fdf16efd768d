package com.galveto.inviand.callback;

/**
 * An event that carries one value.
 */
@FunctionalInterface
public interface CallBackWithArgument<T> {
    void Invoke(T argument);
}
