/*
 * Process-wide publish/subscribe channel: post pushes an Event into one shared subject, and
 * observe gives each subscriber only events with a matching code, delivered on the Android main
 * thread. Subscribers see only events posted after they subscribe.
 */
package com.cytedex.comic.event;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * bus.
     */
    private static volatile EventBus instance;

    /**
     * Serialized so that post can be called from several threads at once without breaking the Rx
     * onNext contract.
     */
    private Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    private EventBus() {
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public Observable<Event> observe(final int code) {
        return subject.ofType(Event.class)
                .filter(new Func1<Event, Boolean>() {
                    @Override
                    public Boolean call(Event event) {
                        return event.getCode() == code;
                    }
                })
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void post(Event event) {
        subject.onNext(event);
    }
}
