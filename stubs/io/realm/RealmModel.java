// Stand-in for Realm: marker of classes stored in the in-memory database.
package io.realm;

public interface RealmModel {
}
