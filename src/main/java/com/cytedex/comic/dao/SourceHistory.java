/*
 * Records one comic's position for a single source as a plain record: ids, the source name, index
 * and page, a title and three timestamps, each with a getter and a setter. Nothing here relates
 * the fields to each other or checks their ranges.
 */
package com.cytedex.comic.dao;

import java.util.Date;

/**
 * 源历史
 */
public class SourceHistory {
    private Long id;
    private Integer comicId;
    private Integer sourceId;
    private String sourceName;
    /**
     * Both index and page are nullable Integers; unboxing either while null throws.
     */
    private Integer index;
    private Integer page;
    private String title;
    private Long comicUpdateTime;
    /**
     * updateTime and createTime are separate Date fields, while comicUpdateTime is a Long.
     */
    private Date updateTime;
    private Date createTime;
    /**
     * comicId and sourceId are adjacent Integers, as are index and page, and updateTime and
     * createTime are adjacent Dates, so a swap within any of these pairs compiles without error.
     */
    public SourceHistory(Long id, Integer comicId, Integer sourceId, String sourceName, Integer index, Integer page, String title, Long comicUpdateTime, Date updateTime, Date createTime) {
        this.id = id;
        this.comicId = comicId;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.index = index;
        this.page = page;
        this.title = title;
        this.comicUpdateTime = comicUpdateTime;
        this.updateTime = updateTime;
        this.createTime = createTime;
    }
    /**
     * Leaves every field null.
     */
    public SourceHistory() {
    }
    public SourceHistory(Long id) {
        this.id = id;
    }
    public Integer getComicId() {
        return this.comicId;
    }
    public Long getComicUpdateTime() {
        return this.comicUpdateTime;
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
    public Integer getPage() {
        return this.page;
    }
    public Integer getSourceId() {
        return this.sourceId;
    }
    public String getSourceName() {
        return this.sourceName;
    }
    public String getTitle() {
        return this.title;
    }
    public Date getUpdateTime() {
        return this.updateTime;
    }
    public void setComicId(Integer comicId) {
        this.comicId = comicId;
    }
    public void setComicUpdateTime(Long comicUpdateTime) {
        this.comicUpdateTime = comicUpdateTime;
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
    public void setPage(Integer page) {
        this.page = page;
    }
    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Keeps the caller's Date object rather than a copy.
     */
    public void setUpdateTime(java.util.Date updateTime) {
        this.updateTime = updateTime;
    }
}
