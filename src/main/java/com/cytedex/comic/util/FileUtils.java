/*
 * Copies files and whole directory trees through DocumentFile handles, with a ContentResolver
 * supplying the byte streams. copyDirectory recurses through the source, creating matching folders
 * with findOrCreateDirectory and replacing each file through copyFileToDirectory. That method
 * deletes any existing target, creates a fresh one and streams the bytes via copyFile and
 * copyStream. A tree copy reports failure as false; single-file copies throw IOException.
 */
package com.cytedex.comic.util;

import android.content.ContentResolver;
import android.support.v4.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

    public static DocumentFile findOrCreateFile(DocumentFile parent, String name) {
        // Null is returned when parent is not a directory or createFile fails; an existing child
        // with this name is returned as is, even if it is a directory.
        DocumentFile file = null;
        if (parent.isDirectory()) {
            file = parent.findFile(name);
            if (file == null) {
                file = parent.createFile(null, name);
            }
        }
        return file;
    }

    public static void copyFile(ContentResolver resolver, DocumentFile sourceFile, DocumentFile targetFile) throws IOException {
        InputStream is = resolver.openInputStream(sourceFile.getUri());
        copyStream(resolver, targetFile, is);
    }

    public static void copyStream(ContentResolver resolver, DocumentFile targetFile, InputStream is) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            OutputStream o = resolver.openOutputStream(targetFile.getUri());
            if (o == null) {
                throw new FileNotFoundException();
            }
            bis = new BufferedInputStream(is, 8 * 1024);
            bos = new BufferedOutputStream(o, 8 * 1024);
            byte data[] = new byte[8 * 1024];
            int count;
            while ((count = bis.read(data)) != -1) {
                bos.write(data, 0, count);
            }
            bos.flush();
        } finally {
            // Runs even when opening the output throws, so the caller's input stream is always
            // closed; closing bos also flushes and closes the resolver's output stream.
            closeQuietly(is, bos);
        }
    }

    /**
     * Closes each non-null stream in turn and logs any failure instead of throwing, so one failed
     * close neither skips the rest nor masks an earlier exception.
     */
    private static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static List<String> listFileUris(DocumentFile parent, String excludeSuffix) {
        List<String> fileUris = new ArrayList<>();
        if (parent.isDirectory()) {
            for (DocumentFile child : parent.listFiles()) {
                if (!child.getUri().toString().endsWith(excludeSuffix)) {
                    fileUris.add(child.getUri().toString());
                }
            }
        }
        // Plain String order compares character by character, so for example page10 sorts before
        // page2.
        Collections.sort(fileUris, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        return fileUris;
    }

    public static boolean copyDirectory(ContentResolver contentResolver, DocumentFile source, DocumentFile targetParent) {
        // A source that is not a directory copies nothing and still reports success.
        if (source.isDirectory()) {
            DocumentFile docDirectory = findOrCreateDirectory(targetParent, source.getName());
            for (DocumentFile file : source.listFiles()) {
                boolean success = file.isDirectory() ?
                        copyDirectory(contentResolver, file, docDirectory) :
                        copyFileToDirectory(contentResolver, file, docDirectory);
                // Stops at the first failure, leaving whatever was already copied in place.
                if (!success) {
                    return false;
                }
            }
        }
        return true;
    }

    public static DocumentFile findOrCreateDirectory(DocumentFile parent, String name) {
        DocumentFile directory = null;
        if (parent.isDirectory()) {
            directory = parent.findFile(name);
            // A same-named plain file does not count as a match, and a new directory is then
            // requested.
            if (directory == null || !directory.isDirectory()) {
                directory = parent.createDirectory(name);
            }
        }
        return directory;
    }

    private static boolean copyFileToDirectory(ContentResolver resolver, DocumentFile sourceFile, DocumentFile docDirectory) {
        if (sourceFile.isFile() && docDirectory.isDirectory()) {
            DocumentFile existingFile = docDirectory.findFile(sourceFile.getName());
            // Deleting first means findOrCreateFile creates a fresh document instead of returning
            // the old one.
            if (existingFile != null) {
                existingFile.delete();
            }
            DocumentFile targetFile = findOrCreateFile(docDirectory, sourceFile.getName());
            if (targetFile != null) {
                try {
                    copyFile(resolver, sourceFile, targetFile);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
