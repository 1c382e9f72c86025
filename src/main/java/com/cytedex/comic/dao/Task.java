/*
 * Describes one chapter download as a plain record and adds two derived reads. isFinish decides
 * completion from state, progress and max, and getShortTitle builds a display label from the
 * title. DownloadService rewrites state, progress and max as pages arrive.
 */
package com.cytedex.comic.dao;

import android.text.TextUtils;

import com.cytedex.comic.util.CommonUtils;

import java.util.Date;

/**
 * 下载任务
 */
public class Task {
    private Long id;
    private Integer comicId;
    private Integer sourceId;
    private String sourceName;
    private Integer index;
    private String path;
    private String title;
    private String trackUrl;
    /**
     * DownloadService sets progress to the pages saved and max to the pages in the chapter; both
     * stay null until set.
     */
    private Integer progress;
    private Integer max;
    /**
     * A primitive int, so the no-arg and id constructors leave it at 0, which isFinish reads as
     * done.
     */
    private int state;
    private Date createTime;
    /**
     * Parameters follow field order; progress and max are adjacent Integers, so swapping them
     * compiles without error.
     */
    public Task(Long id, Integer comicId, Integer sourceId, String sourceName, Integer index, String path, String title, String trackUrl, Integer progress, Integer max, int state, Date createTime) {
        this.id = id;
        this.comicId = comicId;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.index = index;
        this.path = path;
        this.title = title;
        this.trackUrl = trackUrl;
        this.progress = progress;
        this.max = max;
        this.state = state;
        this.createTime = createTime;
    }
    public Task() {
    }
    public Task(Long id) {
        this.id = id;
    }
    public Integer getComicId() {
        return this.comicId;
    }
    public Date getCreateTime() {
        return this.createTime;
    }
    public Long getId() {
        return this.id;
    }
    public Integer getIndex() {
        return this.index;
    }
    public Integer getMax() {
        return this.max;
    }
    public String getPath() {
        return this.path;
    }
    public Integer getProgress() {
        return this.progress;
    }
    public Integer getSourceId() {
        return this.sourceId;
    }
    public String getSourceName() {
        return this.sourceName;
    }
    public int getState() {
        return this.state;
    }
    public String getTitle() {
        return this.title;
    }
    public String getTrackUrl() {
        return this.trackUrl;
    }
    public void setComicId(Integer comicId) {
        this.comicId = comicId;
    }
    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setIndex(Integer index) {
        this.index = index;
    }
    public void setMax(Integer max) {
        this.max = max;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public void setProgress(Integer progress) {
        this.progress = progress;
    }
    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
    public void setState(int state) {
        this.state = state;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    /**
     * A task is finished when it was marked done (state 0) or when every page is saved, that is
     * when progress has reached a non-zero max.
     */
    public boolean isFinish() {
        // equals compares the Integer values rather than references, and a null progress gives
        // false. For example, state 3 with max 12 and progress 12 is finished, while progress 11
        // is not; max 0 with progress 0 is finished only when state is 0.
        return state == 0 || (max != null && max > 0 && max.equals(progress));
    }
    /**
     * Strips the comic name, then everything up to "_", from the title, as Chapter.getShortName
     * does; falls back to the full title, then to a label built from the index.
     */
    public String getShortTitle(String base) {
        String shortTitle = CommonUtils.substringFrom("_", CommonUtils.substringFrom(base, title));
        // isEmpty covers both null and "", so a null title, or one stripped down to nothing, falls
        // back.
        if (TextUtils.isEmpty(shortTitle)) {
            shortTitle = title;
            if (TextUtils.isEmpty(shortTitle)) {
                // With index 3 this gives "第3集"; a null index is concatenated as the text null.
                shortTitle = "第" + index + "集";
            }
        }
        return shortTitle;
    }
}
