/*
 * Value object carrying a float progress and an int tid, both public and mutable.
 */
package com.galveto.key.utility;

public class MyMessageEvent {
    public float progress;
    public int tid;
    public MyMessageEvent(float progress, int tid) {
        this.progress = progress;
        this.tid = tid;
    }
}
