/*
 * Base for presenters that hold one view between attach and detach and keep every Rx subscription
 * in a CompositeSubscription. attach stores the view, runs the onAttach hook, then creates the
 * subscription set and registers event handlers; detach cancels them all and clears the view.
 */
package com.cytedex.comic.presenter;

import android.content.Context;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.event.Event;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.ui.callback.BaseView;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter<T extends BaseView> {
    protected CompositeSubscription subscriptions;

    protected T view;

    protected void onAttach() {

    }

    protected void observeEvent(int event, Action1<Event> action) {
        subscriptions.add(EventBus.getInstance().observe(event).subscribe(action));
    }

    public void attach(T v) {
        view = v;
        onAttach();

        // Created after onAttach, so onAttach overrides must not use subscriptions; load methods
        // called before attach find it null.
        subscriptions = new CompositeSubscription();
        subscribeEvents();
    }

    protected void subscribeEvents() {
        observeEvent(122, new Action1<Event>() {
            @Override
            public void call(Event event) {
                view.setBarColor((Integer) event.getFirstArg());
            }
        });
    }

    public void detach() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        view = null;
    }

    public Context getContext() {
        return ComicApplication.instance;
    }
}
