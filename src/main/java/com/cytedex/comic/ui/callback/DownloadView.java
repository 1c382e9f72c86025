/*
 * Download-screen callbacks: events for one task keyed by its id (removal, pause, progress as a
 * value over max), plus list load results.
 */
package com.cytedex.comic.ui.callback;

import com.cytedex.comic.dao.Task;

import java.util.List;

public interface DownloadView extends BaseView
{
    void onTaskRemoved(long taskId);
    void onTaskProgress(long taskId, int progress, int max);
    void onLoadError(Throwable th);
    void onTasksLoaded(List<Task> taskList);
    void onTaskPaused(long taskId);
}
