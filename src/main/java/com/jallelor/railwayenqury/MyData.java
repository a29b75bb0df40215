package com.jallelor.railwayenqury;

/**
 * One app of the developer's apps feed, as Ads_Close_Activity reads it: its INDX, description,
 * image URL and link.
 */
public class MyData {
    private int INDX;
    private String description;
    private String image;
    private String applink;

    public MyData(int INDX, String description, String image, String applink) {
        this.INDX = INDX;
        this.description = description;
        this.image = image;
        this.applink = applink;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getApp_link() {
        return applink;
    }
}
