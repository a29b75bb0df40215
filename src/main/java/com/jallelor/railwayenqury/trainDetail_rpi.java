/*
 * One stop of a train route, built by fillData from the stations array: code, name, arrival and
 * departure text, plus day number and distance as Integers. The list rows call toString on day and
 * distance, so neither may be null.
 */
package com.jallelor.railwayenqury;

public class trainDetail_rpi {
    private String stCode;
    private String stName;
    private String Arr;
    private String Dep;
    private Integer Day;
    private Integer Dis;

    public trainDetail_rpi(String stCode,String stName, String Arr, String Dep, Integer Day,Integer Dis){
        this.stCode = stCode;
        this.stName = stName;
        this.Arr = Arr;
        this.Dep = Dep;
        this.Day = Day;
        this.Dis = Dis;
    }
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
}
