/*
 * A record of two strings, C1 and C2, set once in the constructor and exposed only through
 * getters.
 */
package com.fenvilin.railwayenqury;

public class cls_Fare
{
    private String C1;
    private String C2;
    public String getC1()
    {
        return C1;
    }
    public String getC2()
    {
        return C2;
    }

    public cls_Fare(String c1,String c2)
    {
        this.C1=c1;
        this .C2=c2;
    }
}
