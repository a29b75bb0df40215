/*
 * A news item of four strings: image, headline, snippet and nID. The constructor sets them once,
 * and each has a getter.
 */
package com.fenvilin.railwayenqury;

public class cls_News {
    private  String img;
    private String headLine;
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

    /**
     * nID is the last constructor argument, after the three display fields.
     */
    public cls_News(String img, String headLine,String snippet,String nID)
    {
        this.img=img;
        this.headLine=headLine;
        this.snippet=snippet;
        this.nID=nID;
    }

    public String getnID() {
        return nID;
    }
}
