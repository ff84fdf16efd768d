// Stand-in for Realm: the realm handed to a migration; it only gives the schema.
package io.realm;

public class DynamicRealm {
    public RealmSchema getSchema() {
        return new RealmSchema();
    }
}
