/*
 * Gson-mapped advertisement whose two cover accessors choose an image with fallbacks, so a layout
 * still gets a picture when only one orientation or only the image list is supplied.
 */
package com.cytedex.comic.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ad {

    public String description;

    public String title;

    public String hcover;
    public String vcover;

    public String area;

    public List<String> images;

    public int sales;

    public double price;

    @SerializedName("track_url")
    public String trackUrl;

    /**
     * Tries hcover, then vcover, then the first image. A null or empty images list is caught and
     * logged, and the method then returns the empty or null vcover value.
     */
    public String hCover() {
        String h = hcover;
        if (TextUtils.isEmpty(h)) {
            h = vcover;
            try {
                if (TextUtils.isEmpty(h)) {
                    h = images.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return h;
    }

    public String vCover() {
        String v = vcover;
        if (TextUtils.isEmpty(v)) {
            v = hcover;
            try {
                if (TextUtils.isEmpty(v)) {
                    v = images.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }
}
