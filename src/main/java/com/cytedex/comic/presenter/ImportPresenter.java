/*
 * Backs the import screen. StorageHelper moves a document the user picked into the application's
 * root document. The resulting stream of paths is turned into bus events and view callbacks on the
 * main thread.
 */
package com.cytedex.comic.presenter;

import android.support.v4.provider.DocumentFile;

import com.cytedex.comic.core.StorageHelper;
import com.cytedex.comic.event.Event;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.favorite.TaskStore;
import com.cytedex.comic.ui.callback.ImportView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class ImportPresenter extends BasePresenter<ImportView> {
    private TaskStore storage;

    @Override
    protected void onAttach() {
        // Fetched again from the TaskStore singleton on each attach.
        storage = TaskStore.getInstance();
    }

    /**
     * Moves the chosen file into the download root; every emitted path is posted as event 101. The
     * error callback calls onImportFailed and completion calls onImportDone.
     */
    public void importFromFile(DocumentFile file) {
        // The content resolver and the target root both come from the view's application, so a
        // view must be attached when this runs. The subscription is added to subscriptions
        // together with the presenter's other work.
        subscriptions.add(StorageHelper.moveDownloads(view.getComicApplication().getContentResolver(), view.getComicApplication().getRootDocument(), file).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        EventBus.getInstance().post(new Event(101, path));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onImportFailed();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        view.onImportDone();
                    }
                }));
    }
}
