package com.fenvilin.railwayenqury;

/**
 * Holds four strings that cannot change after construction.
 */
public class cls_News {
    private  String img;
    private String headLine;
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

    /**
     * nID comes last in the argument list, after the display fields.
     */
    public cls_News(String img, String headLine,String snappt,String nID)
    {
        this.img=img;
        this.headLine=headLine;
        this.snappt=snappt;
        this.nID=nID;
    }

    public String getnID() {
        return nID;
    }
}
