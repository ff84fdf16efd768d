/*
 * Chat row kinds with fixed integer codes that differ from declaration order and skip 5, so
 * callers must use getValue rather than ordinal.
 */
package com.galveto.key.adapters.holders;

public enum ViewTypes {
    TYPE_SEND_MESSAGE(1),
    TYPE_INCOMMING_MESSAGE(3),
    TYPE_SEND_IMAGE(2),
    TYPE_INCOMMING_IMAGE(4),
    TYPE_SEND_VIDEO(6),
    TYPE_INCOMMING_VIDEO(7),
    TYPE_SEND_AUDIO(8),
    TYPE_INCOMMING_AUDIO(9),
    TYPE_SEND_LOCATION(10),
    TYPE_INCOMMING_LOCATION(11);

    private final int value;

    ViewTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


}
