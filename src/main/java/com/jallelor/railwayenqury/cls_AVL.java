/*
 * Holds four strings (a serial number, a date, CL1 and CL2), set only by the constructor and read
 * through getters.
 */
package com.jallelor.railwayenqury;

public class cls_AVL {
    private String trDate;
    private String CL1;
    private String CL2;
    private String Sno;
    public cls_AVL(String Sno,String trDate ,String CL1, String CL2){
        this.trDate = trDate;
        this.CL1 = CL1;
        this.CL2 = CL2;
        this.Sno = Sno;
    }

    public String getSno() {
        return Sno;
    }
    public String getTrDate() {
        return trDate;
    }

    public String getCL1() {
        return CL1;
    }

    public String getCL2() {
        return CL2;
    }
}
