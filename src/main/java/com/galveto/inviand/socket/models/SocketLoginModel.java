/*
 * Plain holder of four string fields, tt, mid, ut and u, with no behavior.
 */
package com.galveto.inviand.socket.models;

public class SocketLoginModel {

    public String tt;
    public String mid;
    public String ut;
    public String u;

}
