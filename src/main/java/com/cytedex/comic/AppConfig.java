package com.cytedex.comic;

public final class AppConfig {

    /**
     * Starts false; being a non-final static, it can be changed at runtime.
     */
    public static boolean debugEnabled = false;

    /**
     * Set once a valid ad-block code is entered; ads are not shown while it is true.
     */
    public static boolean adFree = false;
}
