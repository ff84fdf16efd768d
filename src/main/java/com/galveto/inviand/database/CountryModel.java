/*
 * Holds one country record as four strings with getters and setters and no checks, so any field
 * may be null until set.
 */
package com.galveto.inviand.database;

/**
 * One row of the country table (see CountryDB).
 */
public class CountryModel {

    private String id;
    private String name;
    private String phoneCode;
    /**
     * Kept as text like the other fields; nothing here converts it to a number.
     */
    private String sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
