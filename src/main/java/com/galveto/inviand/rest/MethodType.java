/*
 * HTTP verbs that RestBuilder maps onto OkHttp request methods.
 */
package com.galveto.inviand.rest;

public enum  MethodType {
    post,
    put,
    get,
    delete
}
