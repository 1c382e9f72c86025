/*
 * Gson-mapped section entry with a cover, titles and a position index, plus the ads or comics it
 * groups and a query or action URL.
 */
package com.cytedex.comic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Subject {

    public String cover;
    public String title;
    
    @SerializedName("subtitle")
    public String subTitle;

    public int index;

    public List<Ad> ads;

    public String name;
    public String query;

    @SerializedName("action_url")
    public String actionUrl;

    public List<Comic> comics;

}
