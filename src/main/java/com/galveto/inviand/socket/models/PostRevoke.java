/*
 * Plain holder of two string fields, tid and sid, with no behavior.
 */
package com.galveto.inviand.socket.models;

public class PostRevoke {

    public String tid;
    public String sid;

}
