/*
 * Keeps one search query with its id and creation Date as a plain record; the no-arg constructor
 * leaves all three null, and the id constructor fills only id.
 */
package com.cytedex.comic.dao;

import java.util.Date;

/**
 * 搜索
 */
public class Search {
    private Long id;
    private String query;
    private Date createTime;
    public Search(Long id, String query, Date createTime) {
        this.id = id;
        this.query = query;
        this.createTime = createTime;
    }
    public Search() {
    }
    public Search(Long id) {
        this.id = id;
    }
    public Date getCreateTime() {
        return this.createTime;
    }
    public Long getId() {
        return this.id;
    }
    public String getQuery() {
        return this.query;
    }
    /**
     * Stores the Date object given, not a copy.
     */
    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setQuery(String query) {
        this.query = query;
    }
}
