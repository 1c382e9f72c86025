/*
 * Holds one comic in the reading history as a plain record: each field has a getter and a setter,
 * and the full constructor fills all fourteen at once. There is no logic, so nothing here checks
 * that index, score or the times make sense.
 */
package com.cytedex.comic.dao;

import java.util.Date;

/**
 * 漫画历史
 */
public class History {
    private Long id;
    private Integer comicId;
    private String coverUrl;
    private String trackUrl;
    private String title;
    private String desc;
    private String author;
    /**
     * An Integer that stays null until set; unboxing a null index into an int throws.
     */
    private Integer index;
    private String status;
    private Float score;
    private String genre;
    /**
     * Every tag is kept in this single String; nothing here splits it.
     */
    private String tags;
    private Long comicUpdateTime;
    /**
     * A Date, while comicUpdateTime beside it is a Long.
     */
    private Date updateTime;
    /**
     * Parameters follow field order: title, desc and author are three Strings before the Integer
     * index, and genre and tags are two more adjacent Strings, so a swap among them still
     * compiles.
     */
    public History(Long id, Integer comicId, String coverUrl, String trackUrl, String title, String desc, String author, Integer index, String status, Float score, String genre, String tags, Long comicUpdateTime, Date updateTime) {
        this.id = id;
        this.comicId = comicId;
        this.coverUrl = coverUrl;
        this.trackUrl = trackUrl;
        this.title = title;
        this.desc = desc;
        this.author = author;
        this.index = index;
        this.status = status;
        this.score = score;
        this.genre = genre;
        this.tags = tags;
        this.comicUpdateTime = comicUpdateTime;
        this.updateTime = updateTime;
    }
    /**
     * Leaves every field null.
     */
    public History() {
    }
    /**
     * Sets only id; all other fields stay null.
     */
    public History(Long id) {
        this.id = id;
    }
    public String getAuthor() {
        return this.author;
    }
    public Integer getComicId() {
        return this.comicId;
    }
    public Long getComicUpdateTime() {
        return this.comicUpdateTime;
    }
    public String getCoverUrl() {
        return this.coverUrl;
    }
    public String getDesc() {
        return this.desc;
    }
    public String getGenre() {
        return this.genre;
    }
    public Long getId() {
        return this.id;
    }
    public Integer getIndex() {
        return this.index;
    }
    public Float getScore() {
        return this.score;
    }
    public String getStatus() {
        return this.status;
    }
    public String getTags() {
        return this.tags;
    }
    public String getTitle() {
        return this.title;
    }
    public String getTrackUrl() {
        return this.trackUrl;
    }
    public Date getUpdateTime() {
        return this.updateTime;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public void setComicId(Integer comicId) {
        this.comicId = comicId;
    }
    public void setComicUpdateTime(Long comicUpdateTime) {
        this.comicUpdateTime = comicUpdateTime;
    }
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public void setGenre(String genre) {
        this.genre = genre;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setIndex(Integer index) {
        this.index = index;
    }
    public void setScore(Float score) {
        this.score = score;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setTags(String tags) {
        this.tags = tags;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }
    /**
     * Keeps the caller's Date object, so later changes to it show through getUpdateTime.
     */
    public void setUpdateTime(java.util.Date updateTime) {
        this.updateTime = updateTime;
    }
}
