package com.baidu.mobads;

import org.json.JSONObject;

/**
 * Stand-in for the Baidu mobads banner listener, under the name this app calls it by (library not
 * served); the stand-in banner c_2 never calls it.
 */
public interface d_2 {

    void a();

    void a(c_2 adView);

    void a(String reason);

    void a(JSONObject info);

    void b(JSONObject info);

    void c(JSONObject info);
}
