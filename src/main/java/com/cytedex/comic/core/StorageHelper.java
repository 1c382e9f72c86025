/*
 * Chooses the document root that comic storage lives under and moves the "download" folder from
 * one root to another. getStorageRoot maps a missing path, a content tree URI, a file URI or a
 * plain directory to a DocumentFile. moveDownloads runs on the io scheduler and emits progress
 * text. It copies the folder first and deletes the original only after the copy succeeds, then
 * leaves a .nomedia marker in the target. Both moveDownloads and its private helpers work on the
 * folder named by downloadDirName.
 */
package com.cytedex.comic.core;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import com.cytedex.comic.util.FileUtils;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class StorageHelper {

    private static String downloadDirName = "download";

    /**
     * A null path means the default CoolComic folder on external storage, which is created with a
     * .nomedia file, or null if it can't be made. A file URI is used as it is, while a plain path
     * gets "CoolComic" added and is not created here.
     */
    public static DocumentFile getStorageRoot(final Context context, String path) {
        DocumentFile root;
        if (null == path) {
            File d = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "CoolComic");
            if (!d.exists() && !d.mkdirs()) {
                root = null;
            } else {
                createNoMediaFile(d);
                root = DocumentFile.fromFile(d);
            }
        } else if (path.startsWith("content")) {
            root = DocumentFile.fromTreeUri(context, Uri.parse(path));
        } else if (path.startsWith("file")) {
            root = DocumentFile.fromFile(new File(Uri.parse(path).getPath()));
        } else {
            root = DocumentFile.fromFile(new File(path, "CoolComic"));
        }
        return root;
    }

    public static Observable<String> moveDownloads(final ContentResolver resolver, final DocumentFile source, final DocumentFile target) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // If the target is not writable, the move errors. If the source and target are one
                // location, or the copy fails, it errors too, and nothing is deleted.
                if (target.canWrite() && !isSameLocation(source, target)) {
                    subscriber.onNext("正在移动已经下载的漫画");
                    if (copyDirectory(resolver, source, target, downloadDirName)) {
                        subscriber.onNext("正在删除原文件");
                        deleteDirectory(source, downloadDirName);
                        // Creates the .nomedia file with an empty MIME type directly in the target
                        // root.
                        target.createFile("", ".nomedia");
                        subscriber.onCompleted();
                        return;
                    }
                }
                subscriber.onError(new Exception());
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Creation failures are only printed, so a missing marker never stops the root from being
     * returned.
     */
    private static void createNoMediaFile(File root) {
        File file = new File(root, ".nomedia");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void deleteDirectory(DocumentFile parent, String name) {
        DocumentFile child = parent.findFile(name);
        if (child != null && child.isDirectory()) {
            child.delete();
        }
    }

    /**
     * A source without a download folder counts as success, so the move goes on with nothing
     * copied.
     */
    private static boolean copyDirectory(ContentResolver resolver, DocumentFile parent, DocumentFile toParent, String name) {
        DocumentFile source = parent.findFile(name);
        if (source != null && source.isDirectory()) {
            return FileUtils.copyDirectory(resolver, source, toParent);
        } else {
            return true;
        }
    }

    private static boolean isSameLocation(DocumentFile source, DocumentFile target) {
        if (source.getUri().getScheme().equals("file")
                && target.getUri().getPath().endsWith("primary:CoolComic")) {
            return true;
        } else {
            return source.getUri().getPath().equals(target.getUri().getPath());
        }
    }
}
