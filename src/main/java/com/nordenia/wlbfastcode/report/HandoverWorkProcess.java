/*
 * Holds one handover row as plain strings. HandoverWorkProcessListActivity.setListData fills it
 * from the same-named JSON keys, and its list adapter reads it back.
 */
package com.nordenia.wlbfastcode.report;

public class HandoverWorkProcess {
    /**
     * vchcode, vchtype and ptypeid are stored but not shown by the list adapter.
     */
    private String vchcode;
    private String vchtype;
    private String gxjjnumber;
    private String ptypeid;
    private String pusercode;
    private String pfullname;
    /**
     * gxtypeid/gxfullname and gxtypeid2/gxfullname2 form two pairs. The list shows gxfullname
     * alone, or gxfullname, "-" and gxfullname2 when gxfullname2 is non-empty.
     */
    private String gxtypeid;
    private String gxfullname;
    private String gxtypeid2;
    private String gxfullname2;
    /**
     * Kept as the text received; the list prefixes it with "数量:" and does no arithmetic on it.
     */
    private String qty;
    /**
     * Read from the "date" key and shown as text without parsing.
     */
    private String date;

    public String getVchcode() {
        return vchcode;
    }

    public void setVchcode(String vchcode) {
        this.vchcode = vchcode;
    }

    public String getVchtype() {
        return vchtype;
    }

    public void setVchtype(String vchtype) {
        this.vchtype = vchtype;
    }

    public String getPtypeid() {
        return ptypeid;
    }

    public void setPtypeid(String ptypeid) {
        this.ptypeid = ptypeid;
    }

    public String getPusercode() {
        return pusercode;
    }

    public void setPusercode(String pusercode) {
        this.pusercode = pusercode;
    }

    public String getPfullname() {
        return pfullname;
    }

    public void setPfullname(String pfullname) {
        this.pfullname = pfullname;
    }

    public String getGxtypeid() {
        return gxtypeid;
    }

    public void setGxtypeid(String gxtypeid) {
        this.gxtypeid = gxtypeid;
    }

    public String getGxfullname() {
        return gxfullname;
    }

    public void setGxfullname(String gxfullname) {
        this.gxfullname = gxfullname;
    }

    public String getGxtypeid2() {
        return gxtypeid2;
    }

    public void setGxtypeid2(String gxtypeid2) {
        this.gxtypeid2 = gxtypeid2;
    }

    public String getGxfullname2() {
        return gxfullname2;
    }

    public void setGxfullname2(String gxfullname2) {
        this.gxfullname2 = gxfullname2;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getGxjjnumber() {
        return gxjjnumber;
    }

    public void setGxjjnumber(String gxjjnumber) {
        this.gxjjnumber = gxjjnumber;
    }
}
