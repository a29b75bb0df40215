/*
 * Holds fourteen strings describing one train and its from and to stations. They are set once in
 * the constructor and have no setters, so an instance never changes after it is built. compareTo
 * orders instances by the Arr field.
 */
package com.jallelor.railwayenqury;

public class TBS {
    private String trNo;
    private String trName;
    private String trType;
    private String runon;
    private String stNameF;
    private String stCodeF;
    private String Arr;
    private String stNameT;
    private String stCodeT;
    private String Dep;
    private String travalTime;
    private String source;
    private String Des;
    private String trClass;

    /**
     * Compares the other object's Arr with this one, giving descending text order: with this
     * "09:10" and other "10:05", the result is positive, so this sorts after. A null Arr on the
     * other object throws.
     */
    public int compareTo(TBS other) {

        return (other.getArr()).compareTo(this.Arr);

    }


    public String getTrClass() {
        return trClass;
    }

    public String getTrNo() {
        return trNo;
    }

    public String getTrName() {
        return trName;
    }

    public String getTrType() {
        return trType;
    }

    public String getRunon() {
        return runon;
    }

    public String getStNameF() {
        return stNameF;
    }

    public String getStCodeF() {
        return stCodeF;
    }

    public String getArr() {
        return Arr;
    }

    public String getStNameT() {
        return stNameT;
    }

    public String getStCodeT() {
        return stCodeT;
    }

    public String getDep() {
        return Dep;
    }

    public String getTravalTime() {
        return travalTime;
    }

    public String getSource() {
        return source;
    }

    public String getDes() {
        return Des;
    }

    /**
     * Every parameter is a String, so arguments in the wrong order still compile; arr comes
     * between stCodeF and stNameT, and dep between stCodeT and travalTime.
     */
    public TBS(String trNo, String trName, String trType, String runon, String stNameF, String stCodeF, String arr, String stNameT, String stCodeT, String dep, String travalTime, String source, String des, String trClass) {
        this.trNo = trNo;
        this.trName = trName;
        this.trType = trType;
        this.runon = runon;
        this.stNameF = stNameF;
        this.stCodeF = stCodeF;
        this.Arr = arr;
        this.stNameT = stNameT;
        this.stCodeT = stCodeT;
        this.Dep = dep;
        this.travalTime = travalTime;
        this.source = source;
        this.Des = des;
        this.trClass = trClass;
    }
}
