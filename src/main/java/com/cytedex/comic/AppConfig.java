package com.cytedex.comic;

public final class AppConfig {

    /**
     * Starts false; being a non-final static, it can be changed at runtime.
     */
    public static boolean debugEnabled = false;
}
