package com.baidu.mobads;

/**
 * Stand-in for the Baidu mobads settings, under the name this app calls it by (ad service not
 * rebuilt, library not served): settings are accepted and ignored.
 */
public class a_2 {

    public static void a(boolean value) {
    }

    public static void a(String[] keywords) {
    }
}
