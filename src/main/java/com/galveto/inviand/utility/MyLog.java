/*
 * Console logging wrappers. Each M overload writes its argument with System.out.println, but only
 * while the private debug flag is true.
 */
package com.galveto.inviand.utility;

public class MyLog {

    /**
     * This single switch gates every overload. It is private and set only here, so turning output
     * off means editing this line.
     */
    private static boolean debug = true;

    /**
     * Prints in the form name = value, so M("count", "3") writes "count = 3".
     */
    public static void M(String name, String value) {
        if (debug) {
            System.out.println(name + " = " + value);
        }
    }

    public static void M(String... value) {
        if (debug) {
            System.out.println(value);
        }
    }

    public static void M(String value) {
        if (debug) {
            System.out.println(value);
        }
    }

    public static void M(int value) {
        if (debug) {
            System.out.println(value);
        }
    }

    public static void M(boolean value) {
        if (debug) {
            System.out.println(value);
        }
    }

    public static void M(byte[] value) {
        if (debug) {
            System.out.println(value);
        }
    }

    public static void M(long value) {
        if (debug) {
            System.out.println(value);
        }
    }

    public static void M(float value) {
        if (debug) {
            System.out.println(value);
        }
    }


}
