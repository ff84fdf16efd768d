// Stand-in for Realm: called on the main thread after a commit that changed the watched results or object.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
