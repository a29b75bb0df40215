/*
 * A read-only record of four strings, all set by the constructor and exposed through getters, with
 * no setters or validation.
 */
package com.fenvilin.railwayenqury;

public class cls_AVL {

    private  String Sno;
    private String trDate;
    private String CL1;
    private String CL2;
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


    /**
     * The arguments go in the order Sno, trDate, CL1, CL2. Passing them in another order silently
     * swaps the fields.
     */
    public cls_AVL(String Sno,String trDate, String CL1,String CL2) {

        this.trDate=trDate;
        this.CL1=CL1;
        this.CL2=CL2;
        this.Sno=Sno;
    }
}
