/*
 * Declares an empty public class with no fields or methods.
 */
package com.galveto.key.utility;

public class AlertView {

}
