/*
 * Builds the download folder tree download/<comicId>/<second id>/<chapter name> under a document
 * root and reads the page files of one chapter from it. Every path method nests
 * FileUtils.findOrCreateDirectory calls, so asking for a path also creates any missing folder on
 * the way. loadPages depends on getChapterFile to find the folder and returns an Observable that
 * does its listing on the io scheduler.
 */
package com.cytedex.comic.core;

import android.support.v4.provider.DocumentFile;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.Page;
import com.cytedex.comic.util.FileNameUtils;
import com.cytedex.comic.util.FileUtils;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DownloadPathResolver {

    /**
     * Returns download/<comicId> under the document root, creating folders as needed.
     */
    public static DocumentFile getDownloadDir(int comicId) {
        return FileUtils.findOrCreateDirectory(FileUtils.findOrCreateDirectory(ComicApplication.instance.getRootDocument(), "download"), String.valueOf(comicId));
    }

    public static DocumentFile getChapterDir(int comicId, int sourceIndex, int index) {
        // The third level is the source index. In the last level, '/' and '?' in the index text
        // become '-' before FileNameUtils.decode is applied, so the name stays one path segment.
        return FileUtils.findOrCreateDirectory(FileUtils.findOrCreateDirectory(FileUtils.findOrCreateDirectory(FileUtils.findOrCreateDirectory(ComicApplication.instance.getRootDocument(), "download"),
                String.valueOf(comicId)), String.valueOf(sourceIndex)), FileNameUtils.decode(String.valueOf(index).replaceAll("/|\\?", "-")));
    }

    public static DocumentFile getTaskFile(DocumentFile root, Task task) {
        try {
            // Unlike the other methods, this one starts from the given root, not the application
            // root. It uses the task's source id and path, and any exception gives null.
            DocumentFile dir = FileUtils.findOrCreateDirectory(FileUtils.findOrCreateDirectory(FileUtils.findOrCreateDirectory(FileUtils.findOrCreateDirectory(root, "download"),
                    String.valueOf(task.getComicId())), String.valueOf(task.getSourceId())), FileNameUtils.decode(task.getPath().replaceAll("/|\\?", "-")));
            if (dir != null) {
                return dir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DocumentFile getChapterFile(final Comic comic, final Chapter chapter) {
        // The third level here comes from chapter.comicId, and the last level comes from
        // chapter.index.
        return FileUtils.findOrCreateDirectory(FileUtils.findOrCreateDirectory(FileUtils.findOrCreateDirectory(FileUtils.findOrCreateDirectory(ComicApplication.instance.getRootDocument(), "download"),
                String.valueOf(comic.comicId)), String.valueOf(chapter.comicId)), FileNameUtils.decode(String.valueOf(chapter.index).replaceAll("/|\\?", "-")));
    }

    public static Observable<Chapter> loadPages(final Comic comic, final Chapter chapter) {
        return Observable.create(new Observable.OnSubscribe<Chapter>() {

            @Override
            public void call(Subscriber<? super Chapter> subscriber) {
                // Lists the folder's file URIs, passing "cdif" to listFileUris. Each URI that is
                // kept becomes one Page, in the order the list returns.
                List<String> files = FileUtils.listFileUris(getChapterFile(comic, chapter), "cdif");
                if (files.size() != 0) {
                    List<Page> pages = new ArrayList<Page>(files.size());
                    for (int i = 0; i < files.size(); i++) {
                        String f = files.get(i);
                        // Only file-scheme URIs go through FileNameUtils.decode; content URIs are
                        // used as they are.
                        if (f.startsWith("file")) {
                            f = FileNameUtils.decode(f);
                        }
                        pages.add(new Page(f));
                    }
                    chapter.pages = pages;
                    subscriber.onNext(chapter);
                    subscriber.onCompleted();
                    return;
                }
                // An empty folder is reported through onError with a bare Exception, so
                // subscribers must treat "no pages" as failure rather than wait for an empty
                // chapter.
                subscriber.onError(new Exception());
            }
        }).subscribeOn(Schedulers.io());
    }
}
