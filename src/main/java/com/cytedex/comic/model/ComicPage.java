/*
 * One page of a paginated comic listing as Gson maps it, with paging counters and an ad list.
 */
package com.cytedex.comic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComicPage {

    public List<Comic> entries;

    @SerializedName("current_page")
    public int currentPage;

    @SerializedName("total_pages")
    public int totalPage;

    @SerializedName("total_count")
    public int totalCount;

    public List<Ad> ads;

}
