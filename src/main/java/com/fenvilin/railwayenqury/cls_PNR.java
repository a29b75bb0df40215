/*
 * A record of three strings, set once by the constructor. The argument order is sno, BS, CS.
 */
package com.fenvilin.railwayenqury;

public class cls_PNR {
    private  String sno;
    private String BS;
    private String CS;
    public String getSno() {
        return sno;
    }

    public String getBS() {
        return BS;
    }

    public String getCS() {
        return CS;
    }

    public cls_PNR(String sno,String BS,String CS)
    {
        this.BS=BS;
        this.sno=sno;
        this.CS=CS;
    }
}
