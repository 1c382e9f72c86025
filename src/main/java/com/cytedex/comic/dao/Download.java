/*
 * Plain data holder for one downloaded comic's record: id, comic id, cover, track URL, text
 * details, score, tags and two timestamps. It offers a no-arg constructor, an id-only constructor
 * and a full constructor, plus a getter and setter per field.
 */
package com.cytedex.comic.dao;

import java.util.Date;

/**
 * 下载
 */
public class Download {
    /**
     * Every field is a boxed type, so any of them may be null. The no-arg constructor leaves all
     * fields null, and the id-only constructor leaves all but id null.
     */
    private Long id;
    private Integer comicId;
    /**
     * This field is named cover, while the Favorite and History rows migrated in DatabaseMaster
     * use coverUrl.
     */
    private String cover;
    private String trackUrl;
    private String title;
    private String desc;
    private String author;
    private String status;
    private Float score;
    private String genre;
    private String tags;
    private Date updateTime;
    private Date createTime;
    /**
     * Arguments follow the field declaration order, from id through createTime, and are assigned
     * as given with no checks.
     */
    public Download(Long id, Integer comicId, String cover, String trackUrl,
            String title, String desc, String author, String status, Float score,
            String genre, String tags, Date updateTime, Date createTime) {
        this.id = id;
        this.comicId = comicId;
        this.cover = cover;
        this.trackUrl = trackUrl;
        this.title = title;
        this.desc = desc;
        this.author = author;
        this.status = status;
        this.score = score;
        this.genre = genre;
        this.tags = tags;
        this.updateTime = updateTime;
        this.createTime = createTime;
    }
    public Download() {
    }
    public Download(Long id) {
        this.id = id;
    }
    public String getAuthor() {
        return this.author;
    }
    public Integer getComicId() {
        return this.comicId;
    }
    public String getCover() {
        return this.cover;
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
    public void setCover(String cover) {
        this.cover = cover;
    }
    /**
     * The Date setters store the caller's Date object itself, so later changes to that object show
     * through this entity.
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
    public void setTags(String tags) {
        this.tags = tags;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }
    public void setUpdateTime(java.util.Date updateTime) {
        this.updateTime = updateTime;
    }
}
