/*
 * Realm-persisted pair of strings, key1 and key2, stored and returned unchanged, with no primary
 * key, so duplicate pairs can be stored.
 */
package com.galveto.inviand.realm;

import io.realm.RealmObject;

public class KeyModel extends RealmObject {
    private String key1;
    private String key2;


    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }
}
