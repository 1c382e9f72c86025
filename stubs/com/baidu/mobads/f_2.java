package com.baidu.mobads;

import android.content.Context;

/**
 * Stand-in for the Baidu mobads start-up call, under the name this app calls it by (ad service not
 * rebuilt, library not served): does nothing.
 */
public class f_2 {

    public static void a(Context context) {
    }
}
