/*
 * Gson target for logger.json; the JSON key "a" sets enabled.
 */
package com.cytedex.comic.log;

import com.google.gson.annotations.SerializedName;

public class LoggerConfig {
    @SerializedName("a")
    public boolean enabled;
}
