package com.cytedex.comic.model;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One page image of a chapter in the reader. Every instance gets its own id, so the adapter can
 * find the page again after an image has loaded. A lazy image has no usable url yet and is
 * resolved on demand.
 */
public class ImageUrl {
    /**
     * Shared by all instances. incrementAndGet keeps ids unique across threads, and the first id
     * is 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger(0);

    private int id;
    /**
     * 1-based page number within the chapter.
     */
    private int num;
    /**
     * Candidate urls, tried in turn; once one has loaded it is the only one kept.
     */
    private String[] url;
    private boolean lazy;
    private boolean loading;
    /**
     * Pixel count of the decoded image, 0 until known.
     */
    private int size;
    private int chapter;

    public ImageUrl(int num, String url, boolean lazy, int chapter) {
        this.id = nextId.incrementAndGet();
        this.num = num;
        this.url = new String[]{url};
        this.lazy = lazy;
        this.chapter = chapter;
    }

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    /**
     * Returns the field itself, so edits to the array change this instance.
     */
    public String[] getUrl() {
        return url;
    }

    /**
     * Replaces all candidates with this single url.
     */
    public void setUrl(String url) {
        this.url = new String[]{url};
    }

    public boolean isLazy() {
        return lazy;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
