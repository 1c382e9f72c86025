package com.baidu.mobads;

/**
 * Stand-in for the Baidu mobads landing page settings, under the names this app calls (ad service
 * not rebuilt, library not served): the chosen style is accepted and ignored.
 */
public class AppActivity {

    public enum a_2 {
        a
    }

    public static void a(a_2 style) {
    }
}
