/*
 * Progress event for an item identified by sid. One constructor fills current and total, the other
 * fills progress, and the ints it leaves unset stay 0.
 */
package com.galveto.key.utility.callback;

public class DowloadListener {

   public int current;
   public int total;
   public String sid;
    public int progress;

    public DowloadListener(int current,int total,String sid) {
        this.current = current;
        this.total = total;
        this.sid=sid;
    }

    public DowloadListener(int progress, String sid) {
        this.sid = sid;
        this.progress = progress;
    }
}
