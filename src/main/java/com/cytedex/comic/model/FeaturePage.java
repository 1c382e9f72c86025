/*
 * Gson payload of three Subject lists, read from the subjects, slideshows and ad_subjects keys,
 * plus a notification string.
 */
package com.cytedex.comic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeaturePage {

    public List<Subject> subjects;

    @SerializedName("slideshows")
    public List<Subject> header;

    @SerializedName("ad_subjects")
    public List<Subject> adSubjects;

    public String notification;

}
