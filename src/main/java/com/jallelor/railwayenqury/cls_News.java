package com.jallelor.railwayenqury;

/**
 * The constructor takes img, headLine, snappt, nID in that order, which differs from the field
 * order.
 */
public class cls_News {
    private String headLine;
    private String img;
    private String snappt;
    private String nID;

    public String getImg() {
        return img;
    }

    public String getHeadLine() {
        return headLine;
    }

    public String getSnappt() {
        return snappt;
    }
    public String getnID() {
        return nID;
    }
    public cls_News(String img,String headLine, String snappt, String nID){
        this.img = img;
        this.headLine = headLine;
        this.snappt = snappt;
        this.nID = nID;
    }
}
