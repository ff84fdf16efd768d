// Stand-in for Realm: live query results, evaluated again once the data has changed.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final RealmQuery<E> query;
    // {rows, version they were read at}
    private volatile Object[] cache;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @SuppressWarnings("unchecked")
    List<E> rows() {
        long version = Realm.visibleVersion();
        Object[] current = cache;
        if (current == null || (long) current[1] != version) {
            current = new Object[]{query.evaluate(), version};
            cache = current;
        }
        return (List<E>) current[0];
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    // Walks the rows as they are now, so writes made during the loop do not move it.
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public E first() {
        return get(0);
    }

    public E last() {
        List<E> rows = rows();
        return rows.get(rows.size() - 1);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(query.clazz, this);
    }

    public boolean deleteAllFromRealm() {
        List<E> rows = new ArrayList<>(rows());
        for (E row : rows) {
            Realm.delete(row);
        }
        return !rows.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.LISTENERS.add(new Object[]{this, listener});
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.LISTENERS.removeIf(entry -> entry[0] == this && entry[1] == listener);
    }
}
