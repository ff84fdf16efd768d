/*
 * Realm-persisted holder for a single byte array, read and written only through its getter and
 * setter.
 */
package com.galveto.inviand.realm;

import io.realm.RealmObject;

public class ByteModel extends RealmObject {
    private byte[] part;

    public byte[] getPart() {
        return part;
    }

    public void setPart(byte[] part) {
        this.part = part;
    }
}
