package com.jallelor.railwayenqury;

/**
 * The constructor takes img, headLine, snippet, nID in that order, which differs from the field
 * order.
 */
public class cls_News {
    private String headLine;
    private String img;
    private String snippet;
    private String nID;

    public String getImg() {
        return img;
    }

    public String getHeadLine() {
        return headLine;
    }

    public String getSnippet() {
        return snippet;
    }
    public String getnID() {
        return nID;
    }
    public cls_News(String img,String headLine, String snippet, String nID){
        this.img = img;
        this.headLine = headLine;
        this.snippet = snippet;
        this.nID = nID;
    }
}
