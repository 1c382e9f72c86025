/*
 * Detail-screen callbacks in two pairs: comic load success or failure, and task list success or
 * failure.
 */
package com.cytedex.comic.ui.callback;

import com.cytedex.comic.dao.Task;
import com.cytedex.comic.model.Comic;

import java.util.ArrayList;

public interface ComicDetailView extends BaseView {
    void onComicLoaded(Comic comic);

    void onLoadError(Throwable th);

    void onTasksLoaded(ArrayList<Task> taskList);
    void onTaskError(Throwable e);
}
