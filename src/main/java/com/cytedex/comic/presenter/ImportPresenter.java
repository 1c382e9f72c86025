package com.cytedex.comic.presenter;

import android.support.v4.provider.DocumentFile;

import com.cytedex.comic.core.StorageHelper;
import com.cytedex.comic.event.Event;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.favorite.TaskStore;
import com.cytedex.comic.ui.callback.ReaderControlView;

public class ImportPresenter extends BasePresenter<ReaderControlView> {
    private TaskStore storage;

    @Override
    protected void onAttach() {
        storage = TaskStore.getInstance();
    }

    /**
     * Moves the chosen file into the download root; every emitted path is posted as event 101. The
     * error callback calls onNextPage and completion calls onPreviousPage, as wired here.
     */
    public void importFromFile(DocumentFile file) {
        subscriptions.a(StorageHelper.moveDownloads(view.getComicApplication().getContentResolver(), view.getComicApplication().getDownloadRoot(), file).a(e.a.b.a_2.a())
                .a(new e.c.b_2<String>() {
                    @Override
                    public void a(String path) {
                        EventBus.getInstance().post(new Event(101, path));
                    }
                }, new e.c.b_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {
                        view.onNextPage();
                    }
                }, new e.c.a_2() {
                    @Override
                    public void a() {
                        view.onPreviousPage();
                    }
                }));
    }
}
