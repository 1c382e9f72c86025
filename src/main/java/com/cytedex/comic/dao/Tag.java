/*
 * Pairs a tag title with its nullable Long id as a plain record, with no logic beyond its
 * constructors, getters and setters.
 */
package com.cytedex.comic.dao;

/**
 * 标签
 */
public class Tag {
    private Long id;
    private String title;
    public Tag(Long id, String title) {
        this.id = id;
        this.title = title;
    }
    public Tag() {
    }
    public Tag(Long id) {
        this.id = id;
    }
    public Long getId() {
        return this.id;
    }
    public String getTitle() {
        return this.title;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
