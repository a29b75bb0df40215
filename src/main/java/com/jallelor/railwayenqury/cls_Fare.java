/*
 * Holds two strings, C1 and C2, fixed by the constructor and read through getters.
 */
package com.jallelor.railwayenqury;

public class cls_Fare {
    private String C1;
    private String C2;

    public String getC1() {
        return C1;
    }
    public String getC2() {
        return C2;
    }

    public cls_Fare(String C1,String C2){
        this.C1 = C1;
        this.C2 = C2;
    }
}
