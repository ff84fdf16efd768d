/*
 * Gson-mapped envelope that pairs the "tt" string with a "data" list of M items, and a new
 * instance's list is empty rather than null.
 */
package com.galveto.inviand.socket.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BaseSocketModel<M> {

    @SerializedName("tt")
    public String transectionType;

    @SerializedName("data")
    public ArrayList<M> data = new ArrayList<>();


}
