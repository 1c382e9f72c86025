package com.cytedex.comic.model;

/**
 * Two values kept together. Both fields can be reassigned, e.g. to toggle a selection flag.
 */
public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Infers the type arguments from the values, so callers need not repeat them.
     */
    public static <F, S> Pair<F, S> create(F first, S second) {
        return new Pair<F, S>(first, second);
    }
}
