package com.android.internal.util;

/**
 * Stand-in for the Android framework's hidden com.android.internal.util.Predicate, which Fresco
 * 1.3.0 links against and which SDK 35 no longer ships (a missing piece of the host).
 */
public interface Predicate<T> {

    boolean apply(T t);
}
