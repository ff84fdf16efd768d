// Stand-in for Realm: the schema seen by a migration (nothing to change in memory).
package io.realm;

public class RealmSchema {
}
