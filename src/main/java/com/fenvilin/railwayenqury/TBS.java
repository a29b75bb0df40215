/*
 * Holds fourteen string fields for one train entry, set only through the constructor and read
 * through getters, with no setters. compareTo orders entries by Arr in descending lexicographic
 * order.
 */
package com.fenvilin.railwayenqury;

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
     * Compares other's Arr to this one, which reverses the usual order. For example, "B" on other
     * against "A" on this gives a positive result, so "A" sorts after "B". The strings are
     * compared as text, so "9:15" ranks above "10:30". A null Arr on other throws a
     * NullPointerException.
     */
    public int compareTo(TBS other) {
        return (other.getArr().compareTo(this.Arr));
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
     * The parameter order differs from the field order: arr comes right after stCodeF and dep
     * right after stCodeT, so callers must match it.
     */
    public TBS(String trNo, String trName, String trType, String runon, String stNameF, String stCodeF, String arr, String stNameT, String stCodeT, String dep, String travalTime, String source, String des, String trClass) {
        this.trNo = trNo;
        this.trName = trName;
        this.trType = trType;
        this.runon = runon;
        this.stNameF = stNameF;
        this.stCodeF = stCodeF;
        Arr = arr;
        this.stNameT = stNameT;
        this.stCodeT = stCodeT;
        Dep = dep;
        this.travalTime = travalTime;
        this.source = source;
        Des = des;
        this.trClass = trClass;
    }
}
