/*
 * Realm migration hook that fetches the schema for the given version range but makes no changes to
 * it.
 */
package com.galveto.key.utility;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema=realm.getSchema();

    }
}
