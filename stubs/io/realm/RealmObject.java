// Stand-in for Realm: base of stored models; deletes itself and takes change listeners.
package io.realm;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        Realm.delete(this);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        Realm.LISTENERS.add(new Object[]{this, listener});
    }

    public final void removeAllChangeListeners() {
        Realm.LISTENERS.removeIf(entry -> entry[0] == this);
    }
}
