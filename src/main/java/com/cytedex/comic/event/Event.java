/*
 * Pairs an integer code with positional arguments; EventBus subscribers filter on the code.
 */
package com.cytedex.comic.event;

public class Event {
    private int code;
    private Object[] args;

    public Event(int code, Object... args) {
        this.code = code;
        this.args = args;
    }

    public int getCode() {
        return code;
    }

    public Object getArg(int index) {
        // An index past the end gives null instead of throwing, but a negative index still throws.
        return index < args.length ? args[index] : null;
    }

    public Object getFirstArg() {
        return getArg(0);
    }
}
