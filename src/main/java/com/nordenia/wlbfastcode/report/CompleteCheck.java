/*
 * Holds one completed-acceptance row as plain strings. CompleteCheckListActivity.setListData fills
 * it from the same-named JSON keys, and its list adapter reads it back.
 */
package com.nordenia.wlbfastcode.report;

public class CompleteCheck {
    /**
     * vchcode, vchtype and ptypeid are stored but not shown by the list adapter.
     */
    private String vchcode;
    private String vchtype;
    private String ptypeid;
    private String pusercode;
    private String pfullname;
    private String billdate;
    private String billnumber;
    private String qty;

    public void setVchcode(String vchcode) {
        this.vchcode = vchcode;
    }

    public void setVchtype(String vchtype) {
        this.vchtype = vchtype;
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

    public String getBilldate() {
        return billdate;
    }

    public void setBilldate(String billdate) {
        this.billdate = billdate;
    }

    public String getBillnumber() {
        return billnumber;
    }

    public void setBillnumber(String billnumber) {
        this.billnumber = billnumber;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }
}
