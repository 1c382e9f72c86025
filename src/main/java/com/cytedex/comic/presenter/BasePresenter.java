package com.cytedex.comic.presenter;

import android.content.Context;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.event.Event;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.ui.callback.IndexSelectionView;

/**
 * Subscriptions are created in attach and cleared in detach; view is null after detach, so async
 * callbacks must check it.
 */
public abstract class BasePresenter<T extends IndexSelectionView> {
    protected e.i.b_2 subscriptions;

    protected T view;

    protected void onAttach() {

    }

    protected void execute(int event, e.c.b_2<Event> action) {
        subscriptions.a(EventBus.getInstance().observe(event).b(action));
    }

    /**
     * onAttach runs before subscriptions exist, so subclasses must not subscribe there.
     */
    public void attach(T v) {
        view = v;
        onAttach();

        subscriptions = new e.i.b_2();
        loadInitialData();
    }

    protected void loadInitialData() {
        // Event 122 carries an Integer bar color as its first argument.
        execute(122, new e.c.b_2<Event>() {
            @Override
            public void a(Event event) {
                view.setBarColor((Integer) event.getFirstArg());
            }
        });
    }

    public void detach() {
        if (subscriptions != null) {
            subscriptions.i_();
        }
        view = null;
    }

    public Context getContext() {
        return ComicApplication.appContext;
    }
}
