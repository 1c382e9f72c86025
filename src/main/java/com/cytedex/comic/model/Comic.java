/*
 * Serializable comic record mapped from JSON by Gson, holding metadata, its chapters and mirror
 * copies. The static helpers pick a referrer URL from a source name or a page URL and return an
 * empty string when nothing matches.
 */
package com.cytedex.comic.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comic implements Serializable {
    @SerializedName("id")
    public int comicId;
    public long pkId;
    public String name;
    public String cover;
    public String author;
    public String area;
    public String status;
    public String description;
    public String source;
    public float ratings;

    @SerializedName("long_updated_date")
    public long updateAt;
    public long publishAt;

    @SerializedName("category")
    public String genre;
    @SerializedName("tag_list")
    public String[] tags;
    @SerializedName("chapters_count")
    public int chaptersCount;

    //热度
    public int hot;

    @SerializedName("track_url")
    public String trackUrl;

    @SerializedName("action_url")
    public String actionUrl;

    public ArrayList<Chapter> chapters;

    public List<Comic> mirrors;

    /**
     * Linear search for the chapter whose index field equals the argument, returning its list
     * position. If nothing matches it returns 0, so a miss looks the same as the first chapter.
     * chapters must be non-null.
     */
    public int positionOfIndex(int index) {
        for (int i = 0; i < chapters.size(); i++) {
            if (index == chapters.get(i).index) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Trims the source name and compares it exactly with four known names; a null, empty or
     * unknown name gives an empty string.
     */
    public static String defaultReferrer(String source) {
        String referrer = "";
        if (!TextUtils.isEmpty(source)) {
            source = source.trim();
            if (source.equals("漫画簿")) {
                referrer = "http://www.manhuabu.com/";
            } else if (source.equals("Kuku动漫")) {
                referrer = "http://comic.kukudm.com/";
            } else if (source.equals("57漫画")) {
                referrer = "http://www.57mh.com/";
            } else if (source.equals("动漫之家")) {
                referrer = "http://manhua.dmzj.com/";
            }
        }
        return referrer;
    }

    /**
     * Substring checks run in order and the first hit wins; a null url throws.
     */
    public static String referrerFromUrl(String url) {
        String referrer = "";
        if (url.contains("57mh.com")) {
            referrer = "http://www.57mh.com/";
        } else if (url.contains("dmzj.com")) {
            referrer = "http://manhua.dmzj.com/";
        }
        return referrer;
    }
}
