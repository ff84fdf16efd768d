package com.galveto.key.model;

/**
 * Reply of user/msisdn/validation.
 */
public class LoginModel {
    public String token;
}
