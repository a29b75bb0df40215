/*
 * Holds one station stop of a route: its code, name, arrival and departure times, day number and
 * distance.
 */
package com.fenvilin.railwayenqury;

public class trainDetail_rpi
{
    private  String stCode;
    private String stName;
    private String Arr;
    private String Dep;
    private Integer Day;
    private Integer Dis;
    public String getStName() {
        return stName;
    }

    public String getStCode() {
        return stCode;
    }
    public String getArr() {
        return Arr;
    }
    public String getDep() {
        return Dep;
    }
    public Integer getDay() {
        return Day;
    }
    public Integer getDis() {
        return Dis;
    }


    /**
     * fillData builds one of these per "stations" element. Day and Dis come from Integer.parseInt,
     * so they are never null there, and the adapter's toString calls on them succeed.
     */
    public trainDetail_rpi(String stCode, String stName,String Arr,String Dep,Integer Day,Integer Dis)
    {
        this.stCode=stCode;
        this.stName=stName;
        this.Arr=Arr;
        this.Dep=Dep;
        this.Day=Day;
        this.Dis=Dis;
    }
}
