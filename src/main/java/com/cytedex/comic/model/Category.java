/*
 * Plain holder for a category's name, cover, query string and action URL.
 */
package com.cytedex.comic.model;

public class Category {
    public String name;
    public String cover;
    public String query;

    public String actionUrl;
}
