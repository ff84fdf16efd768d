// Stand-in for Realm: a schema migration step (the in-memory store never migrates).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
