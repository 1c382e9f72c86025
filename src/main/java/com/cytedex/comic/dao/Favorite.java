/*
 * Holds one favourite comic as a plain record of nullable fields, each with a getter and a setter,
 * and no logic of its own. Values go in through the full constructor or the setters and come back
 * unchanged through the getters.
 */
package com.cytedex.comic.dao;

import java.util.Date;

/**
 * 收藏
 */
public class Favorite {
    /**
     * Null after the no-arg constructor; only the full and id constructors or setId fill it.
     */
    private Long id;
    private Integer comicId;
    private String coverUrl;
    private String trackUrl;
    private String title;
    private String desc;
    private String author;
    private String status;
    /**
     * A Float object, so a missing score is null, and unboxing it into a float would throw.
     */
    private Float score;
    private String genre;
    /**
     * Held as a Long, unlike createTime, which is a Date.
     */
    private Long comicUpdateTime;
    private Date createTime;
    /**
     * Arguments follow field order, with six Strings in a row from coverUrl to status, so swapping
     * two of them still compiles and silently stores values in the wrong fields.
     */
    public Favorite(Long id, Integer comicId, String coverUrl, String trackUrl, String title, String desc, String author, String status, Float score, String genre, Long comicUpdateTime, Date createTime) {
        this.id = id;
        this.comicId = comicId;
        this.coverUrl = coverUrl;
        this.trackUrl = trackUrl;
        this.title = title;
        this.desc = desc;
        this.author = author;
        this.status = status;
        this.score = score;
        this.genre = genre;
        this.comicUpdateTime = comicUpdateTime;
        this.createTime = createTime;
    }
    /**
     * Leaves every field null.
     */
    public Favorite() {
    }
    public Favorite(Long id) {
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
    public Date getCreateTime() {
        return this.createTime;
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
    public Float getScore() {
        return this.score;
    }
    public String getStatus() {
        return this.status;
    }
    public String getTitle() {
        return this.title;
    }
    public String getTrackUrl() {
        return this.trackUrl;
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
    /**
     * Stores the given Date object itself, so changing that object later also changes what
     * getCreateTime returns.
     */
    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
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
    public void setScore(Float score) {
        this.score = score;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }
}
