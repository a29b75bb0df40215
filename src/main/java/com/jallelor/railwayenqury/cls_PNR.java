/*
 * Holds three strings, set only by the constructor, which takes sno first, then BS and CS,
 * although BS is declared first.
 */
package com.jallelor.railwayenqury;

public class cls_PNR {
    private String BS;
    private String CS;
    private String sno;

    public String getSno() {
        return sno;
    }
    public String getBS() {
        return BS;
    }

    public String getCS() {
        return CS;
    }
    public cls_PNR(String sno,String BS,String CS){
        this.sno = sno;
        this.BS = BS;
        this.CS = CS;
    }
}
