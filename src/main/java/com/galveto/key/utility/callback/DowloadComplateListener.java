/*
 * Carries a completion status, read through getStatus, and a public service message id set at
 * construction.
 */
package com.galveto.key.utility.callback;

public class DowloadComplateListener {

    private int status;
    public String serviceMessageId;
    public DowloadComplateListener(int status,String serviceMessageId) {
        this.status = status;
        this.serviceMessageId=serviceMessageId;
    }

    public int getStatus() {
        return status;
    }
}
