package com.cytedex.comic.event;

import e.e_2;
import e.h.c_2;
import e.h.d_2;

public class EventBus {
    /**
     * Lazily created by getInstance(); every caller shares this one bus.
     */
    private static EventBus instance;

    private d_2<Object, Object> subject = new c_2<>(e.h.b_2.g());

    private EventBus() {
    }

    public static EventBus getInstance() {
        // Double-checked locking; the inner null test stops two threads that both passed the outer
        // one from each creating a bus.
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Only events whose code equals the given code get through.
     */
    public e_2<Event> observe(final int code) {
        return subject.b(Event.class)
                .b(new e.c.e_2<Event, Boolean>() {
                    @Override
                    public Boolean a(Event event) {
                        return event.getCode() == code;
                    }
                })
                .e()
                .a(e.a.b.a_2.a());
    }

    public void post(Event event) {
        subject.a_(event);
    }
}
