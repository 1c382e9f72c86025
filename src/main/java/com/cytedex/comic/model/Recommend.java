/*
 * Plain fields describing a recommended app, including where to download it and a flag for opening
 * it with Google Play.
 */
package com.cytedex.comic.model;

public class Recommend {
    public int id;
    public String appName;
    public String description;
    public String packageName;
    public String downloadUrl;
    public String iconUrl;
    public float downloadSize;
    public String updatedTime;
    public String createdTime;
    public boolean openWithGooglePlay;
}
