/*
 * Plain holder of two string fields, st and mid, with no behavior.
 */
package com.galveto.inviand.socket.models;

public class ReportModel {

    public String st;
    public String mid;

}
