package com.galveto.key.model.country;

import com.google.gson.annotations.SerializedName;

/**
 * One country of settings/countries; sort is its ISO code.
 */
public class Country {
    public String id;
    public String name;
    @SerializedName("phone_code")
    public String phoneCode;
    public String sort;
}
