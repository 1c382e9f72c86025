/*
 * One page of ads for a listing, using the same current_page, total_pages and total_count paging
 * keys as ComicPage.
 */
package com.cytedex.comic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopPage {
    public List<Ad> entries;

    @SerializedName("current_page")
    public int currentPage;

    @SerializedName("total_pages")
    public int totalPage;

    @SerializedName("total_count")
    public int totalCount;

}
