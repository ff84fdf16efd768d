package com.galveto.key.model;

import com.galveto.inviand.realm.ContactModel;

import java.util.ArrayList;

/**
 * Reply of the contact calls: the contacts that are registered users.
 */
public class UserListModel {
    public ArrayList<ContactModel> contacts;
}
