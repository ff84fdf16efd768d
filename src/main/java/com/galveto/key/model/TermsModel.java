package com.galveto.key.model;

/**
 * Response class of Server.Privacy; no caller reads a field of it.
 */
public class TermsModel {
}
