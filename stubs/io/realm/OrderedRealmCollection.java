// Stand-in for Realm: the list-like view of stored objects that adapters take.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
