/*
 * Event object wrapping a single code string in a public field.
 */
package com.galveto.key.utility.callback;

public class SmsEvent {
    public String code;

    public SmsEvent(String code) {
        this.code = code;
    }
}
