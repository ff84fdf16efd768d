/*
 * Gson fills countries from the reply's countries array.
 */
package com.galveto.key.model.country;

import java.util.ArrayList;

/**
 * Reply of settings/countries.
 */
public class CountryListModel {
    public ArrayList<Country> countries;
}
